/**
 * Plain holder of form state values with their starting defaults.
 */
final class FormState {
  int mode = 1;
  String title = "";
  String text = "";
  boolean enabled = true;
  int position = 0;
  String message = "";
  int count = 0;
}
