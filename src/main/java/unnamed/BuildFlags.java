/*
 * A single global switch, true here, that sets every logging flag.
 */
package unnamed;

@SuppressWarnings("ALL")
public final class BuildFlags {

    public static final boolean enabled = true;

}
