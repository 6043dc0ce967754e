// Stand-in for an internal of the ad SDK that the dislike list reports to: a string builder helper.
package unnamed;

public class TextUtils {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
