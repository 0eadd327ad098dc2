// Stand-in for the androidx fragment library's Fragment: the framework android.app.Fragment does the work.
package androidx.fragment.app;

/**
 * Unlike androidx Fragment, this extends the framework android.app.Fragment.
 */
public class Fragment extends android.app.Fragment
{
}
