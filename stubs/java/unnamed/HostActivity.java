// Stand-in for appcompat's AppCompatActivity: the same type as h, under its readable name.
package unnamed;

public class HostActivity extends h
{
}
