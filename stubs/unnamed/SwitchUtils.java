// Stand-in for an internal of the ad SDK that the dislike list reports to: the switch that lets ad
// events be reported to the ad server (on unless turned off).
package unnamed;

public class SwitchUtils {
    public static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }
}
