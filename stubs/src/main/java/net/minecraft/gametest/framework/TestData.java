// Stand-in for the game: where a game test runs, its environment and its structure.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestData<E>(E environment, Identifier structure) {
}
