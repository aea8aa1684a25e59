/*
 * Shows a full-screen image view and cycles it through a list of images on a timer. show cancels
 * any running timer, resets to the first image and schedules event 1005 every delay. Each event
 * shows the next image and wraps to the start after the last one.
 */
package bridano;

class SlideshowForm extends BaseScreen {
	private SlideTimer timer = new SlideTimer();
	private ItemList imageArray = new ItemList();
	private ImageView vImageSlideViewItem;
	private int imageIndex = 0;

	public SlideshowForm(AppContext context) {
		super(context);
		Display.setFullScreen(true);
		setStyle(1);
		this.vImageSlideViewItem = new ImageView(this, null, false);
		append(this.vImageSlideViewItem);
		setFocus(0);
	}

	public final void handleEvent(int event) {
		// An empty list leaves the current image unchanged on every tick.
		if (event == 1005) {
			if (this.imageArray.size() > 0) {
				// The wrap check runs before the read, so after the last image the next tick shows
				// index 0 again.
				if (this.imageIndex > this.imageArray.size() - 1) {
					this.imageIndex = 0;
				}
				Image i = (Image)imageArray.elementAt(this.imageIndex);
				this.imageIndex++;
				this.vImageSlideViewItem.setImage(i);
				repaint();
			}
		} else {
			super.handleEvent(event);
		}
	}

	public final void show(ItemList images, int delay) {
		// Cancels the previous schedule first so two timers never drive the same form.
		stopTimer();
		this.imageArray = images;
		this.imageIndex = 0;
		this.timer.schedule(this, 1005, delay, delay);
	}
	
	public final void stopTimer() {
		this.timer.cancel();
	}
	
	public final void setImage(Image image) {
		this.vImageSlideViewItem.setImage(image);
	}
}
