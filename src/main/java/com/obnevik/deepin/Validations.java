package com.obnevik.deepin;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Validations {
	private static final String TAG_LEVELS = "Levels";

	/**
	 * Returns the beacon level from its persisted NBT, treating a missing or negative
	 * {@code Levels} value as level 0.
	 */
	public static int computeBeaconLevel(CompoundTag nbt) {
		// A missing tag reads as 0, and a negative stored value is clamped to 0.
		return Math.max(0, nbt.getIntOr(TAG_LEVELS, 0));
	}

	/**
	 * Returns {@code true} if no block in the column directly above the beacon has a
	 * light-dampening value of 15 or more. Bedrock is ignored.
	 */
	public static boolean hasBeamAccess(ServerLevel level, BlockPos beaconPos) {
		// getHeight is the total height, so this limit assumes a world whose minimum Y is 0.
		int maxY = level.getHeight() - 1;
		for (int y = beaconPos.getY() + 1; y <= maxY; y++) {
			BlockPos checkPos = new BlockPos(beaconPos.getX(), y, beaconPos.getZ());
			BlockState blockState = level.getBlockState(checkPos);

			// Fully opaque blocks block the beam; bedrock alone is exempt, and lower dampening
			// values never block.
			if (blockState.getLightDampening() >= 15 && blockState.getBlock() != Blocks.BEDROCK) {
				return false;
			}
		}

		return true;
	}

	static boolean effectIs(CompoundTag nbt, String tagKey, String expectedId) {
		if (!nbt.contains(tagKey)) {
			return false;
		}
		Optional<String> effectId = nbt.getString(tagKey);
		return (effectId.isPresent() && expectedId.equals(effectId.get()));
	}

	/**
	 * Checks if a player is within the Beacon validation zone, either by block
	 * position or by bounding box intersection.
	 *
	 * @param beaconLevel The Beacon power level
	 */
	public static boolean isPlayerOnBeaconArea(ServerPlayer player, BlockPos beaconPos, int beaconLevel) {
		if (player == null || beaconPos == null) {
			return false;
		}

		// The cheap block-position test runs first; the bounding box test catches players whose
		// feet block is outside but whose body overlaps the area.
		if (isPosOnBeaconArea(player.blockPosition(), beaconPos, beaconLevel)) {
			return true;
		}

		float width = player.getBbWidth();
		float height = player.getBbHeight();
		double minX = player.getX() - width / 2.0;
		double maxX = player.getX() + width / 2.0;
		double minY = player.getY();
		double maxY = player.getY() + height;
		double minZ = player.getZ() - width / 2.0;
		double maxZ = player.getZ() + width / 2.0;

		double range = getBeaconRange(beaconLevel);
		double beaconMinX = beaconPos.getX() - range;
		// The +1 covers the far edge of the last block, so the area spans range blocks on each
		// side of the beacon's block.
		double beaconMaxX = beaconPos.getX() + range + 1;
		double beaconMinZ = beaconPos.getZ() - range;
		double beaconMaxZ = beaconPos.getZ() + range + 1;

		boolean horizontalIntersection = !(maxX <= beaconMinX || minX >= beaconMaxX) &&
				   				!(maxZ <= beaconMinZ || minZ >= beaconMaxZ);

		if(!horizontalIntersection) return false;

		// Like the block test, there is no height limit above the beacon base.
		if (minY >= beaconPos.getY()) {
			return true;
		}

		double beaconMinY = beaconPos.getY() - range;
		// Below the base, overlap counts when the box top is above beaconY - range; e.g. level 1
		// allows down to 20 below.
		return maxY > beaconMinY;
	}

	/**
	 * Checks if a block position is within the Beacon validation zone.
	 *
	 * @param beaconLevel The Beacon power level
	 */
	public static boolean isPosOnBeaconArea(BlockPos pos, BlockPos beaconPos, int beaconLevel) {
		if (pos == null || beaconPos == null) {
			return false;
		}

		int range = getBeaconRange(beaconLevel);
		int dx = Math.abs(pos.getX() - beaconPos.getX());
		int dz = Math.abs(pos.getZ() - beaconPos.getZ());

		if (dx > range || dz > range) {
			return false;
		}

		// Any block at or above the beacon base counts; below it, only within the range.
		int dy = pos.getY() - beaconPos.getY();
		if (dy >= 0) {
			return true;
		}

		return Math.abs(dy) <= range;
	}

	/**
	 * Bounding square range, centered on the beacon, capped at 50.
	 */
	public static int getBeaconRange(int beaconLevel) {
		// Level 0 gives 10, level 2 gives 30, and level 4 or higher gives 50.
		return Math.min(beaconLevel * 10 + 10, 50);
	}

	/**
	 * Checks whether the player currently has a Haste effect of at least the required
	 * level, without considering a grace period.
	 */
	public static boolean playerHasHaste(ServerPlayer player, int requiredLevel) {
		// A requirement of 0 or less is always met, even without any effect.
		if (requiredLevel <= 0) {
			return true;
		}

		if (!player.hasEffect(MobEffects.HASTE)) {
			return false;
		}

		MobEffectInstance effect = player.getEffect(MobEffects.HASTE);
		// Requirement levels start at 1 and amplifiers at 0, so level 2 needs amplifier 1.
		if (effect == null || effect.getAmplifier() < requiredLevel - 1) {
			return false;
		}

		return effect.getDuration() > 0 || effect.isInfiniteDuration();
	}

}
