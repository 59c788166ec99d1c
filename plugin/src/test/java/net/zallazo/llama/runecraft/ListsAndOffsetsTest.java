package net.zallazo.llama.runecraft;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import net.zallazo.llama.runecraft.lists.GravityBlocks;
import net.zallazo.llama.runecraft.lists.GroundedBlocks;
import net.zallazo.llama.runecraft.lists.RedstoneFunction;
import net.zallazo.llama.runecraft.util.Vector3;

/** The block lists and face offsets that moving and mirroring land rest on. */
class ListsAndOffsetsTest {

	@Test
	void groundedBlocksKnowTheirRedstoneRole() {
		assertTrue(GroundedBlocks.contains(Material.LILY_PAD));
		assertFalse(GroundedBlocks.contains(Material.STONE));
		assertEquals(RedstoneFunction.SOURCE.value, GroundedBlocks.getRedstoneFunctionValue(Material.LEVER));
		assertEquals(0, GroundedBlocks.getRedstoneFunctionValue(Material.STONE));
		assertTrue(GravityBlocks.contains(Material.SAND));
		assertFalse(GravityBlocks.contains(Material.DIRT));
	}

	@Test
	void scalingAFaceLeavesTheSharedOffsetsAlone() {
		Vector3 moved = Vector3.around[1].multiply(3);
		assertEquals(3, moved.y());
		assertEquals(1, Vector3.UP.y());
		for (int face = 0; face < 6; face++) {
			Vector3 v = Vector3.facing[face];
			Vector3 back = Vector3.facing[Vector3.oppositeSide[face]];
			assertEquals(Vector3.NONE, new Vector3(v).add(back));
			assertArrayEquals(new int[] { back.x(), back.y(), back.z() }, Vector3.pullFaceDirection(face));
		}
	}
}
