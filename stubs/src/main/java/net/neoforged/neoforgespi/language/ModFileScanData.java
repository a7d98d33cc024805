// Stand-in for the loader: what the scan of a mod's files found; here the annotations on its classes.
package net.neoforged.neoforgespi.language;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModFileScanData {
    private final Set<AnnotationData> annotations = new LinkedHashSet<>();

    public Set<AnnotationData> getAnnotations() {
        return annotations;
    }

    /** An annotation found on a class, both by their class names. */
    public record AnnotationData(String annotationType, String clazz) {
    }
}
