/*
 * Binder interface for calls between processes about the play link. IPlayingLink declares thirteen
 * calls, about the current song, the list count, TV addresses, TV status, moving to the next song
 * and setting an IP. Stub runs in the serving process: onTransact reads each call from a Parcel,
 * runs the implementation and writes the reply. Proxy runs in the calling process and writes each
 * call in the same order. asInterface returns the local Stub object when it lives in the same
 * process and a Proxy otherwise. Every request starts with the interface token, and every reply
 * starts with an exception status that the Proxy checks before reading the result.
 */
package com.ralsadex.kwktv.mylist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPlayingLink
  extends IInterface
{
  /**
   * Sends ip to the serving side and returns its verdict; the boolean crosses as an int where any
   * nonzero value means true.
   */
  public abstract boolean IsCorrenctIP(String ip)
    throws RemoteException;
  
  public abstract String getIPFromOtherApk()
    throws RemoteException;
  
  public abstract int getListNum()
    throws RemoteException;
  
  /**
   * index is sent as a plain int and is not range-checked on the calling side.
   */
  public abstract String getMusicID(int index)
    throws RemoteException;
  
  /**
   * String arrays cross with writeStringArray and createStringArray, so a null array on the
   * serving side arrives as null.
   */
  public abstract String[] getTVIpList()
    throws RemoteException;
  
  public abstract String[] getTVList()
    throws RemoteException;
  
  public abstract boolean getTVStatus()
    throws RemoteException;
  
  public abstract String getThis_musicID()
    throws RemoteException;
  
  public abstract String getThis_musicName()
    throws RemoteException;
  
  public abstract String getTvIp()
    throws RemoteException;
  
  public abstract boolean gonext()
    throws RemoteException;
  
  public abstract boolean playingphonetv()
    throws RemoteException;
  
  /**
   * Returns no value, but the caller still waits for the reply and gets any remote exception
   * through readException.
   */
  public abstract void setIP(String ip)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPlayingLink
  {
    /**
     * Descriptor both sides check; the same literal is repeated throughout the file, so changing
     * it means changing every copy.
     */
    private static final String DESCRIPTOR = "com.ralsadex.kwktv.mylist.IPlayingLink";
    /**
     * Transaction codes 1 to 13 are each used once. A Proxy method and its onTransact case must
     * use the same number, or the call would reach the wrong method.
     */
    static final int TRANSACTION_IsCorrenctIP = 12;
    static final int TRANSACTION_getIPFromOtherApk = 11;
    static final int TRANSACTION_getListNum = 2;
    static final int TRANSACTION_getMusicID = 5;
    static final int TRANSACTION_getTVIpList = 6;
    static final int TRANSACTION_getTVList = 7;
    static final int TRANSACTION_getTVStatus = 13;
    static final int TRANSACTION_getThis_musicID = 3;
    static final int TRANSACTION_getThis_musicName = 4;
    static final int TRANSACTION_getTvIp = 9;
    static final int TRANSACTION_gonext = 1;
    static final int TRANSACTION_playingphonetv = 10;
    static final int TRANSACTION_setIP = 8;
    
    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface in the same process
      // finds it.
      attachInterface(this, "com.ralsadex.kwktv.mylist.IPlayingLink");
    }
    
    /**
     * Returns null for a null binder and skips parcelling when the binder is local. Otherwise it
     * wraps the binder in a new Proxy on each call.
     */
    public static IPlayingLink asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
      if ((iin != null) && ((iin instanceof IPlayingLink))) {
        return (IPlayingLink)iin;
      }
      return new Proxy(obj);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Each case must read its arguments in the same order the matching Proxy method writes them:
      // token first, then any argument.
      switch (code)
      {
      default: 
        // Codes not listed here are handled by Binder's base implementation.
        return super.onTransact(code, data, reply, flags);
      // The descriptor query is answered without checking the interface token.
      case INTERFACE_TRANSACTION: 
        // Answers the descriptor query without checking the token, so callers can learn the
        // interface name before making calls.
        reply.writeString("com.ralsadex.kwktv.mylist.IPlayingLink");
        return true;
      case TRANSACTION_gonext: 
      {
        // enforceInterface throws SecurityException when the caller's token does not match this
        // descriptor, so the implementation never runs for a foreign request.
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        boolean result = gonext();
        // The no-exception marker must come before the result, because the Proxy's readException
        // consumes it first.
        reply.writeNoException();
        // Encodes the boolean as 1 or 0; the Proxy treats any nonzero int as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getListNum: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        int result = getListNum();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getThis_musicID: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String result = getThis_musicID();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getThis_musicName: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String result = getThis_musicName();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getMusicID: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        // The index argument is read right after the token, matching the single writeInt in the
        // Proxy's getMusicID.
        String result = getMusicID(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getTVIpList: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String[] result = getTVIpList();
        reply.writeNoException();
        reply.writeStringArray(result);
        return true;
      }
      case TRANSACTION_getTVList: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String[] result = getTVList();
        reply.writeNoException();
        reply.writeStringArray(result);
        return true;
      }
      case TRANSACTION_setIP: 
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        // Nothing follows the status, since setIP returns no value.
        setIP(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_getTvIp: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String result = getTvIp();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_playingphonetv: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        boolean result = playingphonetv();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getIPFromOtherApk: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        String result = getIPFromOtherApk();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_IsCorrenctIP: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        // The ip string is read after the token, in the order IsCorrenctIP writes it.
        boolean result = IsCorrenctIP(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getTVStatus: 
      {
        data.enforceInterface("com.ralsadex.kwktv.mylist.IPlayingLink");
        boolean result = getTVStatus();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      }
    }
    
    /**
     * Calling-side stub: each method obtains two parcels and writes the token and arguments. It
     * makes a blocking transact, checks the status, reads the result and recycles both parcels.
     */
    private static class Proxy
      implements IPlayingLink
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public boolean getTVStatus()
        throws RemoteException
      {
        // result starts false and becomes true only when the reply int is nonzero, for example 1
        // from the serving side.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int readInt;
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          // Flags 0 make this a two-way call that waits for the reply parcel to be filled.
          this.mRemote.transact(TRANSACTION_getTVStatus, data, reply, 0);
          // Rethrows an exception written by the serving side, so a failed call never reaches
          // readInt.
          reply.readException();
          readInt = reply.readInt();
          if (readInt != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean IsCorrenctIP(String ip)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int readInt;
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          // The argument follows the token, the order the IsCorrenctIP case reads them on the
          // serving side.
          data.writeString(ip);
          this.mRemote.transact(TRANSACTION_IsCorrenctIP, data, reply, 0);
          reply.readException();
          readInt = reply.readInt();
          if (readInt != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getIPFromOtherApk()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getIPFromOtherApk, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Not part of IPlayingLink; it only returns the descriptor string the Stub also uses.
       */
      public String getInterfaceDescriptor()
      {
        return "com.ralsadex.kwktv.mylist.IPlayingLink";
      }
      
      @Override
      public int getListNum()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getListNum, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getMusicID(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          // Written after the token so the serving side's readInt gets the index, not part of the
          // token.
          data.writeInt(index);
          this.mRemote.transact(TRANSACTION_getMusicID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String[] getTVIpList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getTVIpList, data, reply, 0);
          reply.readException();
          // createStringArray returns null when the serving side wrote a null array.
          String[] result = reply.createStringArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String[] getTVList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getTVList, data, reply, 0);
          reply.readException();
          String[] result = reply.createStringArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getThis_musicID()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getThis_musicID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getThis_musicName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getThis_musicName, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getTvIp()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_getTvIp, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean gonext()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int readInt;
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_gonext, data, reply, 0);
          reply.readException();
          readInt = reply.readInt();
          if (readInt != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean playingphonetv()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int readInt;
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          this.mRemote.transact(TRANSACTION_playingphonetv, data, reply, 0);
          reply.readException();
          readInt = reply.readInt();
          if (readInt != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setIP(String ip)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralsadex.kwktv.mylist.IPlayingLink");
          data.writeString(ip);
          this.mRemote.transact(TRANSACTION_setIP, data, reply, 0);
          reply.readException();
          // Returns once the status is read; a remote failure surfaces as the exception thrown by
          // readException.
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
