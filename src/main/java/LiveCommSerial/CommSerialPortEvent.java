package LiveCommSerial;

import com.fazecast.jSerialComm.SerialPortEvent;

/**
 * An event of the open serial port, as jSerialComm reports it.
 */
@SuppressWarnings("serial")
public class CommSerialPortEvent extends SerialPortEvent
{
    public CommSerialPortEvent( SerialPortEvent p_SerialPortEvent )
    {
        // Copies the port, the event type and the received data of the jSerialComm event.
        super( p_SerialPortEvent.getSerialPort(), p_SerialPortEvent.getEventType(), p_SerialPortEvent.getReceivedData() );
    }
}
