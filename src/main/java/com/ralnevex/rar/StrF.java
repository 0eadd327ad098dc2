package com.ralnevex.rar;

import com.cprextract.rarzip.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class StrF
{
  public static String st(int id)
  {
    return App.ctx().getResources().getString(id);
  }

  // Format the size in short form with up to 2 decimal digits,
  // such as '1.41 MB' or '141 MB'.
  public static String getShortSize(long size)
  {
    if (size>=9223372034707292159L)
      return "?";

    int rsid[]=new int[]{R.string.b,R.string.kb,R.string.mb,R.string.gb,R.string.tb};
    int measureIndex=0;

    float fsize=size;
    float kbyte=1024;
    float M=1000;

    // Divides by 1024 while the value is 1000 or more, so no more than 3 integer digits show below
    // TB. Example: 1,480,000 bytes -> 1445.3 -> 1.41 MB.
    while (fsize>=M && measureIndex<rsid.length-1)
    {
      fsize/=kbyte;
      measureIndex++;
    }

    String pattern;
    // Fewer decimals for larger values keep about 3 significant digits. The separator follows the
    // default locale.
    if (fsize>=100)
      pattern="#";
    else
      if (fsize>=10)
        pattern="#.#";
      else
        pattern="#.##";

    DecimalFormat df=new DecimalFormat(pattern,DecimalFormatSymbols.getInstance());
    return df.format(fsize)+" "+st(rsid[measureIndex]);
  }

  // Insert a space between triples for long numbers.
  public static String spaceFormat(long value)
  {
    DecimalFormatSymbols pf=DecimalFormatSymbols.getInstance();
    pf.setGroupingSeparator(' ');
    // Groups digits by three with a space, e.g. 1234567 -> "1 234 567".
    DecimalFormat df=new DecimalFormat("###,###.##",pf);
    return df.format(value);
  }

  // Truncate the string from left if it exceeds maximum length.
  // The last maximum length symbols are kept and prepended with
  // an ellipsis.
  public static String truncate(String st, int maxlength)
  {
    if (st.length()<=maxlength)
      return st;

    // Single ellipsis character.
    final String dots="\u2026";
    // Result is maxlength+1 characters including the ellipsis, e.g. ("abcdef",3) -> "…def".
    return dots+st.substring(st.length()-maxlength);
  }
}
