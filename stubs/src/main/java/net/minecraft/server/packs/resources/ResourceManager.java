// Stand-in for the game: the client's resources, found as assets/<namespace>/<path> on the class path (the game's own and the mods').
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    public Optional<Resource> getResource(Identifier location) {
        var url = ResourceManager.class.getClassLoader().getResource("assets/" + location.namespace() + "/" + location.path());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
