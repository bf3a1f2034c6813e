/**
 * The options menu of a five-language build: adds Language, which returns here once the new
 * language is on.
 */
final class InGameOptionsMlScreen extends InGameOptionsScreen
{
    void choose(Button button)
    {
        if (button.name.equals("Language"))
        {
            Constants.returnScreen = Constants.inGameOptionsScreenId;
            manager.switchScreen(Constants.languageScreenId);
        }
        else
            super.choose(button);
    }
}
