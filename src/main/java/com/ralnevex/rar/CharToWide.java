/*
 * Picks an OEM and an ANSI charset once, in the constructor, from the saved language setting or
 * else the device language. Each conversion then goes through whichever of the two the oem flag
 * selects. getLocaleNames and getDefaultLocale supply a settings screen with its choices and its
 * default.
 */
package com.ralnevex.rar;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts archive names and comments between Unicode and the 8-bit code pages of the language
 * chosen in "prefs_arc_charset". Each language has an OEM (DOS) and an ANSI (Windows) code page.
 */
public class CharToWide
{
  // Setting value, shown name, OEM code page, ANSI code page.
  private static final String[][] LANGS={
    {"en","English",                  "IBM437","windows-1252"},
    {"west","Western European",       "IBM850","windows-1252"},
    {"cent","Central European",       "IBM852","windows-1250"},
    {"ru","Cyrillic",                 "IBM866","windows-1251"},
    {"el","Greek",                    "cp737","windows-1253"},
    {"tr","Turkish",                  "IBM857","windows-1254"},
    {"he","Hebrew",                   "IBM862","windows-1255"},
    {"ar","Arabic",                   "IBM864","windows-1256"},
    {"baltic","Baltic",               "IBM775","windows-1257"},
    {"vi","Vietnamese",               "windows-1258","windows-1258"},
    {"th","Thai",                     "TIS-620","TIS-620"},
    {"ja","Japanese",                 "Shift_JIS","Shift_JIS"},
    {"zh","Chinese Simplified",       "GBK","GBK"},
    {"zh_TW","Chinese Traditional",   "Big5","Big5"},
    {"ko","Korean",                   "EUC-KR","EUC-KR"},
  };

  /**
   * These apply when the setting matches no row of LANGS, and they are the same pair as the "en"
   * row.
   */
  private String oemCharset="IBM437",ansiCharset="windows-1252";

  public CharToWide()
  {
    String lang=SystemF.getSharedPref().getString("prefs_arc_charset",getDefaultLocale());
    for (String[] l:LANGS)
      if (l[0].equals(lang))
      {
        oemCharset=l[2];
        ansiCharset=l[3];
      }
  }

  // Keys are the shown names and values the stored setting values, in a fixed order.
  public Map<String,String> getLocaleNames()
  {
    LinkedHashMap<String,String> map=new LinkedHashMap<>();
    // LinkedHashMap keeps insertion order, so the names come out in table order.
    for (String[] l:LANGS)
      map.put(l[1],l[0]);
    return map;
  }

  // The setting value matching the device language, "en" if none does.
  public String getDefaultLocale()
  {
    Locale loc=Locale.getDefault();
    // Only "zh_TW" has a country part, so a zh_TW device picks Traditional Chinese, while zh_CN
    // falls through to the language pass and gets "zh".
    String langCountry=loc.getLanguage()+"_"+loc.getCountry();
    for (String[] l:LANGS)
      if (l[0].equals(langCountry))
        return l[0];
    for (String[] l:LANGS)
      if (l[0].equals(loc.getLanguage()))
        return l[0];
    return "en";
  }

  // Returns null if the conversion fails.
  public byte[] convertFromWide(String s,boolean oem)
  {
    try
    {
      // getBytes replaces characters the charset cannot map instead of failing, so null comes only
      // from an unsupported charset name or a null s.
      return s.getBytes(Charset.forName(oem ? oemCharset:ansiCharset));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public String convertToWide(byte[] b,boolean oem)
  {
    try
    {
      // Undecodable bytes become replacement characters, so null comes from an unsupported charset
      // name or a null array.
      return new String(b,Charset.forName(oem ? oemCharset:ansiCharset));
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
