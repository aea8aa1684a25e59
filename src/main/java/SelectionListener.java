/**
 * Callback interface with one method that receives a selected index.
 */
interface SelectionListener { public void onSelect(int index); }
