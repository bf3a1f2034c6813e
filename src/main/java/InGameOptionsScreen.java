/** SKELETON */
class InGameOptionsScreen extends BaseScreen
{
    // Set when the menu is opened from a level (command 2): it then offers Resume and Quit.
    boolean fromLevel = false;
}
