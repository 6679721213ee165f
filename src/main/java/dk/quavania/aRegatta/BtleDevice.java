package dk.quavania.aRegatta;

/**
 * Class for handling basic Bluetooth Devices BtleDevice
 *
 */
public class BtleDevice {

	/**
	 * Display name and hardware address of a Bluetooth device.
	 */
	public String name;
	public String address;

	public BtleDevice() {}

	public BtleDevice(String iName, String iAddress) {
		this.name = iName;
		this.address = iAddress;
	}
}
