package com.veltedor.MyAppAPI.Managers;

import android.graphics.Color;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.util.Map;

/**
 * ThemeManager is a static class used to access a globablly changing ApplicationTheme that defines the colors used
 * throughout the application. Update ThemeManager's ApplicationTheme to
 * change the colors automatically app-wide, and guarantee that color schemes are uniform and easily adjustable.
 */
public class ThemeManager
{
    /**
     * Shared, mutable and replaced wholesale by setTheme or setCurrentThemeFromDictionary; code
     * holding the old reference keeps the old colors.
     */
    public static ApplicationTheme currentTheme = new ApplicationTheme();

    /**
     * Override the current reference to the globally accessible ApplicationTheme.
     */
    public static void setTheme(ApplicationTheme newTheme) { currentTheme = newTheme;       }

    /**
     * Set the color values in the input theme using a dictionary of hex string values. Valid
     * color value keys are as follows: darkText, mediumText, lightText, icon, navbar, accent, mainLight, mainDark,
     * attention, mutedButton, overlay, lightBG, mediumBG, darkBG
     */
    public static void updateThemeFromDictionary(ApplicationTheme theme, Map<String, String> colorDictionary)
    {
        // A null or empty map leaves the theme untouched, so the fallbacks below (mainLight,
        // mainDark, mutedButton) are not applied either.
        if(colorDictionary == null || colorDictionary.size() == 0) { return; }
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; fields set
        // before that key stay changed, so a bad value leaves a partly updated theme.
        if(colorDictionary.containsKey("darkText"))     { theme.darkTextColor = Color.parseColor(colorDictionary.get("darkText")); }
        if(colorDictionary.containsKey("mediumText"))   { theme.mediumTextColor = Color.parseColor(colorDictionary.get("mediumText"));  }
        if(colorDictionary.containsKey("lightText"))    { theme.lightTextColor = Color.parseColor(colorDictionary.get("lightText"));    }
        if(colorDictionary.containsKey("icon"))         { theme.iconColor = Color.parseColor(colorDictionary.get("icon"));         }
        if(colorDictionary.containsKey("navbar"))       { theme.navBarColor = Color.parseColor(colorDictionary.get("navbar"));       }
        if(colorDictionary.containsKey("accent"))       { theme.accentColor = Color.parseColor(colorDictionary.get("accent"));       }

        // Order matters: mainLight falls back to navBarColor, so navbar must be applied before
        // this line, and mainDark then falls back to mainLight.
        if(colorDictionary.containsKey("mainLight"))    { theme.mainThemeLightColor = Color.parseColor(colorDictionary.get("mainLight")); }
        else { theme.mainThemeLightColor = theme.navBarColor; }

        if(colorDictionary.containsKey("mainDark"))     { theme.mainThemeDarkColor = Color.parseColor(colorDictionary.get("mainDark"));   }
        else { theme.mainThemeDarkColor = theme.mainThemeLightColor; }

        if(colorDictionary.containsKey("attention"))    { theme.attentionColor = Color.parseColor(colorDictionary.get("attention"));  }
        // Falls back to accentColor, so this must stay after the accent line.
        if(colorDictionary.containsKey("mutedButton"))  { theme.mutedButtonColor = Color.parseColor(colorDictionary.get("mutedButton"));  }
        else { theme.mutedButtonColor = theme.accentColor; }

        if(colorDictionary.containsKey("overlay"))      {
            theme.overlayColor = Color.parseColor(colorDictionary.get("overlay"));
            // A fully opaque overlay is made see-through with alpha 181 (0xB5); e.g. "#FF0000"
            // becomes 0xB5FF0000. Any alpha below 255 is kept as given.
            if(Color.alpha(theme.overlayColor) == 255) theme.overlayColor = Color.argb(181, Color.red(theme.overlayColor), Color.green(theme.overlayColor), Color.blue(theme.overlayColor));
        }

        if(colorDictionary.containsKey("lightBG"))      { theme.lightBGColor = Color.parseColor(colorDictionary.get("lightBG")); }
        if(colorDictionary.containsKey("mediumBG"))     { theme.mediumBGColor = Color.parseColor(colorDictionary.get("mediumBG"));   }
        if(colorDictionary.containsKey("darkBG"))       { theme.darkBGColor = Color.parseColor(colorDictionary.get("darkBG")); }
    }

    /**
     * This is a convenience method that replaces ThemeManager's currentTheme with a new theme built from the dictionary.
     */
    public static void setCurrentThemeFromDictionary(Map<String, String> colorDictionary)
    {
        // Starts from a fresh theme so keys missing from the map get ApplicationTheme defaults,
        // not the previous theme's values.
        currentTheme = new ApplicationTheme();
        ThemeManager.updateThemeFromDictionary(currentTheme, colorDictionary);
    }
}
