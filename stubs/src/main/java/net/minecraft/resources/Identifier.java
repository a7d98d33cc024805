// Stand-in for the game: a namespaced name such as "ldlib2:curve".
package net.minecraft.resources;

/**
 * Stores namespace and path unchecked, unlike the game, which rejects names with disallowed
 * characters.
 */
public record Identifier(String namespace, String path) implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? withDefaultNamespace(location)
                : new Identifier(location.substring(0, colon), location.substring(colon + 1));
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(Identifier other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
