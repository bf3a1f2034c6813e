/**
 * The options menu of a five-language build: adds Language, which returns here once the new
 * language is on.
 */
final class InGameOptionsMlScreen extends InGameOptionsScreen
{
    // The language screen returns to a new options menu; this keeps it the level's menu.
    private static boolean languageFromLevel = false;

    public void onActivated()
    {
        // Or-ed rather than assigned, so a menu already opened from a level stays so.
        fromLevel |= languageFromLevel;
        // Cleared at once, so only the first menu after the language screen takes it over.
        languageFromLevel = false;
        super.onActivated();
    }

    void choose(Button button)
    {
        if (button.name.equals("Language"))
        {
            languageFromLevel = fromLevel;
            Constants.returnScreen = Constants.inGameOptionsScreenId;
            manager.switchScreen(Constants.languageScreenId);
        }
        else
            super.choose(button);
    }
}
