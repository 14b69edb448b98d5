package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds two coordinates, a slot number and a flag, saved and loaded as three ints then one
 * boolean, 13 bytes.
 */
public final class PowerSlot {
	public int left;
	public int top;
	public int slot;
	public boolean active;

	public PowerSlot() {
		this.left = 0;
		this.top = 0;
		this.slot = 0;
		this.active = false;
	}

	/**
	 * The third argument is not stored.
	 */
	public PowerSlot(final int left, final int top, final int n, final int slot, final boolean active) {
		this.left = 0;
		this.top = 0;
		this.slot = 0;
		this.active = false;
		this.left = left;
		this.top = top;
		this.slot = slot;
		this.active = active;
	}

	public final void write(final DataOutputStream dataOutputStream) throws Exception {
		dataOutputStream.writeInt(this.left);
		dataOutputStream.writeInt(this.top);
		dataOutputStream.writeInt(this.slot);
		dataOutputStream.writeBoolean(this.active);
	}

	/**
	 * Must read fields in the same order write emits them; a stream ending early makes
	 * DataInputStream throw EOFException.
	 */
	public final void read(final DataInputStream dataInputStream) throws Exception {
		this.left = dataInputStream.readInt();
		this.top = dataInputStream.readInt();
		this.slot = dataInputStream.readInt();
		this.active = dataInputStream.readBoolean();
	}
}
