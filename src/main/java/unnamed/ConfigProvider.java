/*
 * Declares a source of configuration data together with a name.
 */
package unnamed;

public interface ConfigProvider {

    public abstract ConfigData getConfig();

    public abstract String getName();
}
