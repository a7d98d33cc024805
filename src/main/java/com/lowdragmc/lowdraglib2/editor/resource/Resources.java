package com.lowdragmc.lowdraglib2.editor.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resources a project uses, in the order they were added, some of them in groups.
 */
public class Resources {
    public final Collection<Resource<?>> resources;
    /**
     * Each group's members in the order they were added. A group added again under another object
     * with its id keeps the first object.
     */
    public final Map<ResourceGroup, List<Resource<?>>> groups;

    private Resources(Collection<Resource<?>> resources, Map<ResourceGroup, List<Resource<?>>> groups) {
        this.resources = resources;
        this.groups = groups;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<Resource<?>> resources = new LinkedHashSet<>();
        private final Map<ResourceGroup, List<Resource<?>>> groups = new LinkedHashMap<>();

        public Builder add(Resource<?> resource) {
            list(resource);
            return this;
        }

        /**
         * Adds the resources to the group, after any it already holds.
         */
        public Builder group(ResourceGroup group, Resource<?>... members) {
            var list = groups.computeIfAbsent(group, g -> new ArrayList<>());
            for (var member : members) {
                list(member);
                list.add(member);
            }
            return this;
        }

        private void list(Resource<?> resource) {
            if (!resources.add(resource)) {
                throw new IllegalArgumentException("Resource " + resource.getName() + " is listed twice");
            }
        }

        public Resources build() {
            var copy = new LinkedHashMap<ResourceGroup, List<Resource<?>>>();
            groups.forEach((group, members) -> copy.put(group, List.copyOf(members)));
            return new Resources(List.copyOf(resources), Collections.unmodifiableMap(copy));
        }
    }
}
