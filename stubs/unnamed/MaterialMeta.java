// Stand-in for an internal of the ad SDK that the dislike list reports to: an ad's material, of which
// the dislike list reads the extra data to report and the dislike icon.
package unnamed;

public class MaterialMeta {
    public String dislikeIcon;
    public String extra;
}
