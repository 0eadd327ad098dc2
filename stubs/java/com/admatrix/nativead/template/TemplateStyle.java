// Stand-in for the ad SDK's native ad TemplateStyle.
package com.admatrix.nativead.template;

public enum TemplateStyle {
  BANNER_2, INFEED_3_NEW
}
