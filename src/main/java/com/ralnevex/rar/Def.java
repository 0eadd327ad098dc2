/*
 * Namespace class whose only member is the password type enum.
 */
package com.ralnevex.rar;

public class Def
{
  // The native library passes these as ordinals, so the order is shared with it.
  public enum UIPASSWORD_TYPE {UIPASSWORD_GLOBAL, UIPASSWORD_FILE, UIPASSWORD_ARCHIVE}
}
