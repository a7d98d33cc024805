// Stand-in for the game: a kind of block, with how it is drawn and the one state the stand-in's blocks have.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final RenderShape renderShape;

    public Block() {
        this(RenderShape.MODEL);
    }

    public Block(RenderShape renderShape) {
        this.renderShape = renderShape;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public RenderShape getRenderShape() {
        return renderShape;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
