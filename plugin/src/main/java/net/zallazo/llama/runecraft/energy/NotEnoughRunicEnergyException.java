/*
 * Checked exception thrown by spendEnergy when the balance is short, carrying the whole requested
 * cost as missingEnergy.
 */
package net.zallazo.llama.runecraft.energy;

public class NotEnoughRunicEnergyException extends Exception {
	private static final long serialVersionUID = 6215006694073245055L;
	float missingEnergy;
	public NotEnoughRunicEnergyException(float missingEnergy) {
		this.missingEnergy = missingEnergy;
	}
	
	public float getMissingEnergy(){
		return missingEnergy;
	}
}
