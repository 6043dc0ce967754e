/*
 * Supplies a value on each get call by passing the stored class and factory to
 * ComponentLoader.create, with no caching in this class.
 */
package unnamed;

public final class ClassProvider
        implements ValueProvider {

    public final Class type;
    public final ComponentSpec.Factory factory;

    public ClassProvider(Class type, ComponentSpec.Factory factory) {
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        return ComponentLoader.create(this.type, this.factory);
    }
}
