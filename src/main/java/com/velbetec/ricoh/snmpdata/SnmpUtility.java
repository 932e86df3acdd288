/*
 * Reads printer values over SNMP: the model name, serial number and a color value each by one GET,
 * and toner names and levels by walking a table column with a GET and then repeated GET-NEXT
 * requests. Every query binds the shared static manager, sends to port 161 (the standard SNMP
 * agent port) and closes the manager in a finally block. No reply or a nonzero error status is
 * printed to standard output and leaves the default result. Any exception is rethrown as a
 * SocketException carrying only its message.
 */
package com.velbetec.ricoh.snmpdata;

import java.net.SocketException;
import java.util.Vector;

import jp.co.ricoh.dsdk.net.snmp.MibData;
import jp.co.ricoh.dsdk.net.snmp.MibDataSet;
import jp.co.ricoh.dsdk.net.snmp.SnmpManager;
import jp.co.ricoh.dsdk.net.snmp.SnmpPacket;

/**
* SnmpUtility support Ricoh  snmp connection.
*/

public class SnmpUtility
{
	/**
	 * Static, so it is shared by all instances; each new SnmpUtility replaces it, and setIPAddress
	 * retargets it for every holder.
	 */
	private static SnmpManager snmpManager = null;
	/**
	 * Holds the latest reply; each query overwrites it.
	 */
	private static SnmpPacket response = null;
	/**
	 * Static target address, defaulting to the loopback address, so the local agent is queried
	 * unless setIPAddress changes it.
	 */
	private static String ipAddress = "127.0.0.1";
	private static String community = "public";

	/**
	* Constructor.
	*/
	public SnmpUtility(){
		
		snmpManager = new SnmpManager( ipAddress, community, 512, 30 );
			
	}

	public void setIPAddress( String arg ){
		
		// Updates the address shared by all instances and then points the live manager at it, so
		// the constructor must have run first, since it creates the manager.
		this.ipAddress = arg;
		snmpManager.setIpAddress( ipAddress );
		
	}

	
	public String getIPAddress(){
		return this.ipAddress;
	}
	
	/**
	* Get Model Name of Printer.
	* @return String Model Name of the Printer.
	*/
	public String getModelName() 
					throws SocketException
	{
		
		String modelName = "";

		try
		{
			MibDataSet mibSet = new MibDataSet();
			mibSet.add( new MibData( "1.3.6.1.4.1.367.3.2.1.1.1.1.0" ) );
				
			// Paired with the close in finally, which runs on success, on an error status and on
			// an exception alike.
			snmpManager.bind( 162 );
			response = snmpManager.get( mibSet, 161 );

			if( response == null )
			{
				System.out.println( "Snmp No Response" );
			}
			else if( response.getErrorStatus() == 0 )
			{
				// Reads the first and only variable of the reply as text; no reply or an error
				// status leaves modelName as the empty string.
				modelName = response.getMibDataSet().getMibData(0).getValue().getStringValue();
			}
			else
			{
				System.out.println( "Snmp error status : " + response.getErrorStatus() );
				System.out.println( "Snmp error index : " + response.getErrorIndex() );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// Any failure, including one in bind or while reading the reply, reaches callers only
			// as a SocketException with the original message.
			throw new SocketException(e.getMessage());
		}
		finally
		{
			snmpManager.close();
		}

		return modelName;
	}

	
	/**
	* Get Serial Number of Printer.
	* @return String Serial Number of the Printer.
	*/
	public  String getSerialNumber() 
					throws SocketException
	{
		
		String serialNumber = "";

		try
		{
			MibDataSet mibSet = new MibDataSet();
			mibSet.add( new MibData( "1.3.6.1.4.1.367.3.2.1.2.1.4.0" ) );

			snmpManager.bind( 162 );
			response = snmpManager.get( mibSet, 161 );

			if( response == null )
			{
				System.out.println( "Snmp No Response" );
			}
			else if( response.getErrorStatus() == 0 )
			{
				// Same single-GET pattern as getModelName, using the serial-number OID instead.
				serialNumber = response.getMibDataSet().getMibData(0).getValue().getStringValue();
			}
			else
			{
				System.out.println( "Snmp error status : " + response.getErrorStatus() );
				System.out.println( "Snmp error index : " + response.getErrorIndex() );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw new SocketException(e.getMessage());
		}
		finally
		{
			snmpManager.close();
		}

		return serialNumber;

	}

	

	/**
	* Get the color value reported by the printer. 
	* @return int the reported value, 0 if not obtained.
	*/	
	public  int getColor() 
					throws SocketException
	{
	
		int color = 0;
		try
		{
			MibDataSet mibSet = new MibDataSet();
			mibSet.add( new MibData( "1.3.6.1.2.1.43.10.2.1.6.1.1" ) );

			snmpManager.bind( 162 );
			response = snmpManager.get( mibSet, 161 );

			if( response == null )
			{
				System.out.println( "Snmp No Response" );
			}
			else if( response.getErrorStatus() == 0 )
			{
				// Read as an integer; callers also get 0 on no reply or an error status, so a
				// reported 0 cannot be told apart from a missing value.
				color = response.getMibDataSet().getMibData(0).getValue().getIntValue();
			}
			else
			{
				System.out.println( "Snmp error status : " + response.getErrorStatus() );
				System.out.println( "Snmp error index : " + response.getErrorIndex() );
			}
		}
		catch ( Exception e )
		{
			throw new SocketException(e.getMessage());
		}
		finally
		{
			snmpManager.close();
		}
		
		return color;
	}	
	
	/**
	* Get TonerName. 
	* @return String[] TonerNames, If not obtained, an empty array.
	*/	
	public String[] getTonerName() 
					throws SocketException
	{
		
		Vector tonerNames = new Vector();
		String[] retval = null;
		MibData mibData       = null;
		MibData renewMibData  = null;
		MibDataSet mibSet     = null;
		MibDataSet renewSet   = null;

		// startToner is the first row of the column; startOid is the column prefix that tells when
		// the walk has left the column.
		String startToner = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.2.1";
		String startOid   = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.2";
		
		try
		{
			mibData = new MibData( startToner );
			mibSet = new MibDataSet();
			mibSet.add( mibData );
				
			snmpManager.bind( 162 );
			response = snmpManager.get( mibSet, 161 );
			
			if( response == null )
			{
				System.out.println( "Snmp No Response" );
			}
			else if( response.getErrorStatus() == 0 )
			{
				mibData = response.getMibDataSet().getMibData(0);
				tonerNames.add( mibData.getValue().getStringValue() );
				// Each GET-NEXT asks for the entry after the last OID seen, and the loop ends on
				// no reply, on an error status or at the first OID that does not start with
				// startOid. For example, after startOid.1 and startOid.2, a reply from another
				// column stops the walk with two names.
				while( true )
				{
					// Built from the last OID returned, which is what makes each GET-NEXT advance
					// along the column.
					renewMibData = new MibData( mibData.getObjectId().toString() );
					renewSet = new MibDataSet();
					renewSet.add( renewMibData );
			
					response = snmpManager.getNext( renewSet, 161 );
					//result check for next.
					if( response == null )
					{
						System.out.println( "Snmp No Response" );
						break;
					}
					else if( response.getErrorStatus() != 0 )
					{
						System.out.println( "Snmp error status : " + response.getErrorStatus() );
						System.out.println( "Snmp error index : " + response.getErrorIndex() );
						break;
					}
					//check OID to decide break.
					mibData = response.getMibDataSet().getMibData(0);
					
					if( mibData.getObjectId().toString().startsWith( startOid ) )
					{
						tonerNames.add( mibData.getValue().getStringValue() );
					}
					else
					{
						break;
					}
				}
			}
			else
			{
				System.out.println( "Snmp error status : " + response.getErrorStatus() );
				System.out.println( "Snmp error index : " + response.getErrorIndex() );
			}
		}
		catch ( Exception e )
		{
			throw new SocketException(e.getMessage());
		}
		finally
		{
			snmpManager.close();
		}
		// Copies the names in walk order; a walk that stops early keeps the names gathered so far,
		// and a failed first GET gives an empty array.
		retval = new String[tonerNames.size()];

		for(int i =0; i < retval.length; i++){
			retval[i] = (String)tonerNames.get(i);
		}
		tonerNames.clear();
		return retval;
	}
		

	/**
	* Get TonerLevel. 
	* @return int[] TonerLevels.
	*/	
	public  int[] getTonerLevel() 
					throws SocketException
	{

		int val = 0;
		Vector tonerLevels = new Vector();
		int[] retval = null;
		MibData mibData       = null;
		MibData renewMibData  = null;
		MibDataSet mibSet     = null;
		MibDataSet renewSet   = null;

		String startToner = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.5.1";
		String startOid = "1.3.6.1.4.1.367.3.2.1.2.24.1.1.5";
			
		try
		{
			mibData = new MibData( startToner );
			mibSet = new MibDataSet();
			mibSet.add( mibData );
				
			snmpManager.bind( 162 );
			response = snmpManager.get( mibSet, 161 );
			
			if( response == null )
			{
				System.out.println( "Snmp No Response" );
			}
			else if( response.getErrorStatus() == 0 )
			{

				mibData = response.getMibDataSet().getMibData(0);
				val = mibData.getValue().getIntValue();

				// map special device codes: 253 -> -3, 156 -> -100
				if(val > 100){
					if(val == 253){
						val = -3;
					}else if(val  == 156){
						val = -100;
					}else{
						val = val;
					}
				}

				tonerLevels.add( new Integer(val) );


				
				// Same column walk as getTonerName, with each further level remapped exactly like
				// the first.
				while( true )
				{
					//req create
					renewMibData = new MibData( mibData.getObjectId().toString() );
					renewSet = new MibDataSet();
					renewSet.add( renewMibData );
				
					//execute getNext
					response = snmpManager.getNext( renewSet, 161 );	

					//result check for next.
					if( response == null )
					{
						System.out.println( "Snmp No Response" );
						break;
					}
					else if( response.getErrorStatus() != 0 )
					{
						System.out.println( "Snmp error status : " + response.getErrorStatus() );
						System.out.println( "Snmp error index : " + response.getErrorIndex() );
						break;
					}
					//check OID to decide break.
					mibData = response.getMibDataSet().getMibData(0);
					
					if( mibData.getObjectId().toString().startsWith( startOid ) )
					{

						val = mibData.getValue().getIntValue();

						// map special device codes: 253 -> -3, 156 -> -100
						if(val > 100){
							if(val == 253){
								val = -3;
							}else if(val  == 156){
								val = -100;
							}else{
								val = val;
							}
						}

						tonerLevels.add( new Integer(val) );

					}
					else
					{
						break;
					}


				}
			

			}
			else
			{
				System.out.println( "Snmp error status : " + response.getErrorStatus() );
				System.out.println( "Snmp error index : " + response.getErrorIndex() );
			}
		}
		catch ( Exception e )
		{
			throw new SocketException(e.getMessage());
		}
		finally
		{
			snmpManager.close();

		}
	
		// Unboxes the levels in walk order, so index i is the i-th row reached; the array is empty
		// if the first GET failed.
		retval = new int[tonerLevels.size()];

		for(int i=0; i< retval.length;i++){
			retval[i] = ((Integer)tonerLevels.get(i)).intValue();
		}
		tonerLevels.clear();
		return retval;
	}



};
