/**
 * Common operations of a text input.
 */
interface TextInput {


  /**
   * Sets the text.
   *
   * @param text the new text
   */
  public void setString(String text);
  
  
  
  /**
   * Get the entered text.
   *
   * @return the entered text
   */
  public String getString();



  /**
   * Gets the caret position.
   * @return the caret position
   */
  public int getCaretPosition();

	

	/**
   * Inserts text at the given position.
   * @param newText the text to insert
   * @param index the position
   */
  public void insert(String newText, int index);

  
}
