package net.zallazo.llama.runecraft.util;

import net.zallazo.llama.runecraft.RuneEntity;
import net.zallazo.llama.runecraft.Signature;

/**
 * One signature reserved for one player, by name. While signature assigning is on, a signature
 * held by an assignment is reserved against every other player (Signature.isReserved).
 */
public class SignatureAssignment {

	private final String ownerName;
	private final Signature signature;

	public SignatureAssignment(String ownerName, Signature signature) {
		this.ownerName = ownerName;
		this.signature = signature;
	}

	/**
	 * Player names are compared without regard to case, as the server treats them.
	 */
	public boolean isOwner(RuneEntity player) {
		// A null player name never matches.
		return ownerName.equalsIgnoreCase(player.getName());
	}

	public boolean isReserved(Signature signature) {
		// Only the one stored signature counts. This assignment leaves every other signature
		// unreserved.
		return this.signature.equals(signature);
	}
}
