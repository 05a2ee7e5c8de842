package SPITClientGUI;

import ValdeRel.RXTX_Device;

/**
 * The device table model under the name the SPIT client uses.
 */
@SuppressWarnings("serial")
public class SPITType_RXTX_Devices_TableModel extends RXTX_Device.RXTX_Device_TableModel
{
}
