package net.zallazo.llama.runecraft;

public interface RunePoint {

		public rcm getCords();
		
		public rcm getCords(RunePlayer p);

		/**
		 * The world is given as an int, not a RuneWorld.
		 */
		public void setCords(int x, int y, int z, int world);

		public int getSig();

		public int getSigData();

		public int getFacing();
		
		public void setFacing(int facing);

		public void setSig(int sig);

		public void setSigData(int sigData); //modifier
		
		/**
		 * Sets the signature and its modifier data in a single call.
		 */
		public void setSig(int sig, int sigData);

		public boolean exists();
		
		public String getSaveString();
		
		public void setTier(int tier);

		public int getTier();
		
		public boolean FTP_possible();
	
}
