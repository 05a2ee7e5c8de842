/*
 * Callbacks from CommSerialPortConnection: connection status, each serial event, the received
 * bytes with their count, and failures while connecting.
 */
package LiveCommSerial;

public interface CommSerialPortEventListener
{
    //Status der Verbindung: RXTX_Connection.CONNECTION_NONE oder CONNECTION_CONNECTED
    public void eventCommSerialPortConnection( int p_ConnectionStatus );

    public void eventCommSerialPortComm( CommSerialPortEvent p_CommSerialPortEvent );

    public void eventCommSerialPortDataReceived( byte[] p_BytesReadenAll, int p_DataLenght );

    public void eventCommSerialPortException( Exception p_Exception );
}
