package unnamed;

import java.util.Vector;

/**
 * The spawn lanes that are free. Enemies take a lane when they come in and add it back when they
 * leave.
 */
public class LanePool {

	Vector lanes;

	public LanePool(int capacity) {
		lanes = new Vector(capacity);
	}

	public void add(byte lane) {
		lanes.addElement(new Byte(lane));
	}

	public boolean isEmpty() {
		return lanes.isEmpty();
	}

	public int size() {
		return lanes.size();
	}

	/**
	 * Removes the lane at index and returns it.
	 */
	public byte take(int index) {
		byte lane = ((Byte) lanes.elementAt(index)).byteValue();
		lanes.removeElementAt(index);
		return lane;
	}
}
