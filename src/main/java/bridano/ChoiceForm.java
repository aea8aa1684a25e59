/*
 * Forwards either of two stored command ids to its listener and passes all other commands to
 * BaseScreen; getScreen returns the stored ItemData.
 */
package bridano;

final class ChoiceForm extends BaseScreen {
	private ItemData screen;
	private ChangeListener listener;
	private int firstChoice;
	private int secondChoice;

	public final void handleCommand(int choice) {
		if (choice == this.secondChoice || choice == this.firstChoice) {
			this.listener.onChange(choice);
		} else {
			super.handleCommand(choice);
		}
	}
	
	public final ItemData getScreen() {
		return this.screen;
	}
}
