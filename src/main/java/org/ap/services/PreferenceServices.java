package org.ap.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.prefs.Preferences;

import org.ap.WebFeedsAgent;
import org.apache.log4j.Logger;

/**
 * Stores serialized objects in Java preferences by splitting their bytes across numbered keys of a
 * child node.
 */
public class PreferenceServices
{
  // Declares class constants.
  private static final int pieceLength = 6144;

  // Declares class variables.
  private static Logger    logger      = Logger.getLogger( PreferenceServices.class );

  // Returns an object whose string representation is the specified string
  public static Object makeObject( final String string )
  {

    // Wraps a string so that toString returns it as-is; the wrapper itself is not serializable.
    return new Object()
    {
        @Override
        public String toString()
        {
            return string;
        }
    };
  }

  // Returns the preference object at the specified key using the specified preferences node
  public static Object getObject( final Preferences preferenceNode, final String key ) throws Exception
  {
    // Declares local variables.
    Object obj = null;

    try
    {
      // Ensures the parameters are not null and the node exists.
      if ( ( preferenceNode == null ) || ( key == null ) || ( !preferenceNode.nodeExists( key ) ) )
        throw new Exception( "Unable to get preference object: Parameters are null or node does not exist." );

      // Reads the byte array pieces from the preference node into which the serialized object was written.
      final byte[][] pieces = readPieces( preferenceNode, key );
      if ( pieces == null )
        throw new Exception( "Unable to get preference object: Unable to read preference byte array pieces." );

      // Combines the pieces into a byte array so the object data can be extracted.
      final byte[] combinedBytes = combinePieces( pieces );
      if ( combinedBytes == null )
        throw new Exception( "Unable to get preference object: Unable to combine preference byte array pieces." );

      // Gets the object from the byte array.
      obj = bytesToObject( combinedBytes );
      if ( obj == null )
        throw new Exception( "Unable to get preference object: Unable to convert preference byte array into an object." );
      else
        return obj;
    }
    catch ( final Throwable throwable )
    {
      // Every failure, including the checks above, is rethrown as a plain Exception with its
      // message and no cause attached.
      throw new Exception( "Unable to get preference object: " + throwable.getMessage() );
    }
  }

  // Writes the specified object to the preferences node specified using the specified preferences key
  public static void putObject( final Preferences preferenceNode, final String key, final Object obj ) throws Exception
  {
    try
    {
      // Converts the object into a byte array.
      final byte[] byteList = objectToBytes( obj );
      if ( byteList == null )
        throw new Exception( "Unable to get preference object: Unable to convert preference object into a byte array." );

      // Creates fragments of the byte array of the piece length.
      final byte[][] pieces = breakIntoPieces( byteList );
      if ( pieces == null )
        throw new Exception( "Unable to get preference object: Unable to break preference byte array into pieces." );
      else
        // Writes the byte array to the preference nodes.
        writePieces( preferenceNode, key, pieces );
    }
    catch ( final Throwable throwable )
    {
      // The message says save, though the inner messages above it say get.
      throw new Exception( "Unable to save preference object: " + throwable.getMessage() );
    }
  }

  // Outputs the specified object's data into a byte array
  public static byte[] objectToBytes( final Object obj ) throws Exception
  {
    // Declares local variables.
    ByteArrayOutputStream byteArrayOutputStream = null;
    ObjectOutputStream objectOutputStream = null;
    byte[] byteList = null;

    // Converts the object into a byte array.
    byteArrayOutputStream = new ByteArrayOutputStream();
    objectOutputStream = new ObjectOutputStream( byteArrayOutputStream );
    objectOutputStream.writeObject( obj );
    objectOutputStream.flush();

    // Assigns the byte array to the byte list.
    byteList = byteArrayOutputStream.toByteArray();

    // If the object output stream hasn't been closed yet, closes it now.
    if ( objectOutputStream != null )
      objectOutputStream.close();

    // If the byte array output stream hasn't been closed yet, closes it now.
    if ( byteArrayOutputStream != null )
      byteArrayOutputStream.close();

    // Returns the byte array containing the object's data.
    return byteList;
  }

  // Returns the object from the specified byte array
  public static Object bytesToObject( final byte[] byteList ) throws Exception
  {
    // Declares local variables.
    Object obj = null;
    ByteArrayInputStream byteArrayInputStream = null;
    ObjectInputStream objectInputStream = null;

    // Converts the byte array into an object.
    byteArrayInputStream = new ByteArrayInputStream( byteList );
    objectInputStream = new ObjectInputStream( byteArrayInputStream );
    obj = objectInputStream.readObject();

    // If the object input stream hasn't been closed yet, closes it now.
    if ( objectInputStream != null )
      objectInputStream.close();

    // If the byte array input stream hasn't been closed yet, closes it now.
    if ( byteArrayInputStream != null )
      byteArrayInputStream.close();

    // Returns the object extracted from the byte array.
    return obj;
  }

  /**
   * Combines the byte arrays into a single byte array and returns it. There are many ways to combine arrays, but System.arraycopy is used because it is perhaps the fastest
   * method of copying arrays.
   *
   * @param byteLists a two dimensional byte array holding the pieces to be combined.
   * @return the byte arrays into a single byte array.
   */
  private static byte[] combinePieces( final byte[][] byteLists )
  {
    // Calculates the length of the array needed to hold the accumulation of the other byte arrays.
    int length = 0;
    for ( int i = 0; i < byteLists.length; i++ )
      length += byteLists[i].length;

    // Combines the byte arrays.
    final byte[] raw = new byte[length];
    int cursor = 0;

    for ( int i = 0; i < byteLists.length; i++ )
    {
      System.arraycopy( byteLists[i], 0, raw, cursor, byteLists[i].length );
      cursor += byteLists[i].length;
    }

    // Returns the combined byte array.
    return raw;
  }

  /**
   * Breaks the specified byte array into pieces of the size specified by the piece length parameter. It then returns these pieces as an array of byte arrays.
   *
   * @param byteList the byte array to break into pieces.
   * @return an array of byte arrays that holds the specified byte array broken into pieces of the size specified by the piece length parameter.
   */
  private static byte[][] breakIntoPieces( final byte[] byteList )
  {
    // Ceiling division, for example 13000 bytes gives (13000 + 6143) / 6144 = 3 pieces of 6144,
    // 6144 and 712 bytes; an empty array gives 0 pieces.
    final int numberOfPieces = ( ( byteList.length + pieceLength ) - 1 ) / pieceLength;
    final byte[][] pieces = new byte[numberOfPieces][];

    for ( int i = 0; i < numberOfPieces; i++ )
    {
      final int startByte = ( i * pieceLength );
      int endByte = startByte + pieceLength;
      if ( endByte > byteList.length )
        endByte = byteList.length;
      final int length = endByte - startByte;
      pieces[i] = new byte[length];

      System.arraycopy( byteList, startByte, pieces[i], 0, length );
    }

    return pieces;
  }

  /**
   * Reads the byte arrays previously written to the specified key of the preference node.
   *
   * @param preferenceNode the preference node to read the preferences from.
   * @param key the preference key used to save the preferences.
   *
   * @return an array of byte arrays
   * @throws Exception if the specified parameters are wrong or incomplete.
   */
  private static byte[][] readPieces( final Preferences preferenceNode, final String key ) throws Exception
  {
    // Reads one byte array for each key of the node.
    final Preferences node = preferenceNode.node( key );

    String[] keys = null;
    // Assumes the node only holds keys "0" to "n-1"; a missing index comes back as a null piece,
    // and combinePieces then throws.
    keys = node.keys();
    final int numberOfKeys = keys.length;

    final byte[][] byteArrays = new byte[numberOfKeys][];

    for ( int i = 0; i < numberOfKeys; i++ )
      byteArrays[i] = node.getByteArray( "" + i, null );

    // Returns the array of byte arrays to the calling method.
    return byteArrays;
  }

  /**
   * Writes the byte array pieces to Java's preferences.
   *
   * @param preferences the preference node to write the preferences to.
   * @param key the preference key used to save the preferences.
   * @param byteLists a two dimensional byte array holding the pieces to be written.
   */
  private static void writePieces( final Preferences preferences, final String key, final byte[][] byteLists ) throws Exception
  {
    // Clears the previous preferences.
    final Preferences node = preferences.node( key );
    // Clears first so that pieces left over from a longer, earlier value are not read back as part
    // of the new one.
    node.clear();

    // Writes the new preferences.
    for ( int i = 0; i < byteLists.length; i++ )
      node.putByteArray( "" + i, byteLists[i] );

    // Notifies the backing store that changes were made.
    preferences.flush();
  }
  
  // Removes this application's user and system preference nodes, keeping the current version's unless purgeCurrentVersion is set
  public static void removeApplicationChildNodes(final Preferences agentPreferences, boolean purgeCurrentVersion )
  {
    try
    {
      for (String childName : Preferences.userRoot().childrenNames()) 
      {
        
        // User nodes are matched by prefix, so any node whose name starts with the class name plus
        // APP_VERSION is kept.
        if ((!purgeCurrentVersion) && (childName.startsWith(WebFeedsAgent.class.getName().concat(WebFeedsAgent.APP_VERSION)))) {
          continue;
        }
        if (childName.startsWith(WebFeedsAgent.class.getName()))
          Preferences.userRoot().node(childName).removeNode();
      }
      agentPreferences.flush();
  
      for (String childName : Preferences.systemRoot().childrenNames()) 
      {
        // System nodes are matched by exact name, so only the node named exactly with the class
        // name plus APP_VERSION is kept.
        if ((!purgeCurrentVersion) && (childName.equals(WebFeedsAgent.class.getName().concat(WebFeedsAgent.APP_VERSION)))) {
          continue;
        } 
        if (childName.startsWith(WebFeedsAgent.class.getName()))
          Preferences.systemRoot().node(childName).removeNode();
      }
      
      agentPreferences.flush();
    }
    catch ( final Exception exception )
    {
      // Failures are only logged, for example when there is no permission to change the system
      // root; removal simply stops at that point.
      logger.warn( "" + exception.getMessage() );
    }
    catch(final Throwable throwable)
    {
      logger.error( "" + throwable.getMessage());
    }
  }
  
}
