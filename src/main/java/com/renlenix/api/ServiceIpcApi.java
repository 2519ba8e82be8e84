/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: ServiceIpcApi.aidl
 */
package com.renlenix.api;
public interface ServiceIpcApi extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.renlenix.api.ServiceIpcApi
  {
    private static final java.lang.String DESCRIPTOR = "com.renlenix.api.ServiceIpcApi";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.renlenix.api.ServiceIpcApi interface,
     * generating a proxy if needed.
     */
    public static com.renlenix.api.ServiceIpcApi asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.renlenix.api.ServiceIpcApi))) {
        return ((com.renlenix.api.ServiceIpcApi)iin);
      }
      return new com.renlenix.api.ServiceIpcApi.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_SendEvent:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.core.CApiAidlEventParser _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.api.core.CApiAidlEventParser.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _result = this.SendEvent(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_SetObserver:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.ServiceEventObserver _arg0;
          _arg0 = com.renlenix.api.ServiceEventObserver.Stub.asInterface(data.readStrongBinder());
          this.SetObserver(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_RemoveObserver:
        {
          data.enforceInterface(descriptor);
          this.RemoveObserver();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_DoLink:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.DoLink();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_DoRegister:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.DoRegister();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_DoReconnect:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.DoReconnect();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_SetCurrentChatSBCode:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.SetCurrentChatSBCode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_IsOnline:
        {
          data.enforceInterface(descriptor);
          int _result = this.IsOnline();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_SetPrivateServerIp:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.SetPrivateServerIp(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_SetPublicServerIp:
        {
          data.enforceInterface(descriptor);
          this.SetPublicServerIp();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_DoDisconnect:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          this.DoDisconnect(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_GetSessionId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.GetSessionId();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_NotifyOfNewDeviceToken:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.NotifyOfNewDeviceToken(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_UserJoinnedRenlenix:
        {
          data.enforceInterface(descriptor);
          this.UserJoinnedRenlenix();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_UserLeftRenlenix:
        {
          data.enforceInterface(descriptor);
          this.UserLeftRenlenix();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getStorageAccessData:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.events.StorageAccessDataSt _result = this.getStorageAccessData();
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.renlenix.api.ServiceIpcApi
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public int SendEvent(com.renlenix.api.core.CApiAidlEventParser aidlApiEventParser) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((aidlApiEventParser!=null)) {
            _data.writeInt(1);
            aidlApiEventParser.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_SendEvent, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void SetObserver(com.renlenix.api.ServiceEventObserver observer) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(((((observer!=null))?(observer.asBinder()):(null))));
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetObserver, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void RemoveObserver() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_RemoveObserver, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean DoLink() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_DoLink, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean DoRegister() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_DoRegister, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public boolean DoReconnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_DoReconnect, _data, _reply, 0);
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void SetCurrentChatSBCode(java.lang.String sbcode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(sbcode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetCurrentChatSBCode, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public int IsOnline() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_IsOnline, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void SetPrivateServerIp(java.lang.String sessionServerIp, java.lang.String sslPhpIp) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(sessionServerIp);
          _data.writeString(sslPhpIp);
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetPrivateServerIp, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void SetPublicServerIp() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_SetPublicServerIp, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void DoDisconnect(boolean cleanCredentials, boolean notify) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((cleanCredentials)?(1):(0)));
          _data.writeInt(((notify)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_DoDisconnect, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String GetSessionId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_GetSessionId, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void NotifyOfNewDeviceToken(java.lang.String newToken) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(newToken);
          boolean _status = mRemote.transact(Stub.TRANSACTION_NotifyOfNewDeviceToken, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void UserJoinnedRenlenix() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_UserJoinnedRenlenix, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void UserLeftRenlenix() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_UserLeftRenlenix, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.renlenix.api.events.StorageAccessDataSt getStorageAccessData() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.renlenix.api.events.StorageAccessDataSt _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getStorageAccessData, _data, _reply, 0);
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.renlenix.api.events.StorageAccessDataSt.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    static final int TRANSACTION_SendEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_SetObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_RemoveObserver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_DoLink = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_DoRegister = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_DoReconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_SetCurrentChatSBCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_IsOnline = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_SetPrivateServerIp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_SetPublicServerIp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_DoDisconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_GetSessionId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_NotifyOfNewDeviceToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_UserJoinnedRenlenix = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_UserLeftRenlenix = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getStorageAccessData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
  }
  public int SendEvent(com.renlenix.api.core.CApiAidlEventParser aidlApiEventParser) throws android.os.RemoteException;
  public void SetObserver(com.renlenix.api.ServiceEventObserver observer) throws android.os.RemoteException;
  public void RemoveObserver() throws android.os.RemoteException;
  public boolean DoLink() throws android.os.RemoteException;
  public boolean DoRegister() throws android.os.RemoteException;
  public boolean DoReconnect() throws android.os.RemoteException;
  public void SetCurrentChatSBCode(java.lang.String sbcode) throws android.os.RemoteException;
  public int IsOnline() throws android.os.RemoteException;
  public void SetPrivateServerIp(java.lang.String sessionServerIp, java.lang.String sslPhpIp) throws android.os.RemoteException;
  public void SetPublicServerIp() throws android.os.RemoteException;
  public void DoDisconnect(boolean cleanCredentials, boolean notify) throws android.os.RemoteException;
  public java.lang.String GetSessionId() throws android.os.RemoteException;
  public void NotifyOfNewDeviceToken(java.lang.String newToken) throws android.os.RemoteException;
  public void UserJoinnedRenlenix() throws android.os.RemoteException;
  public void UserLeftRenlenix() throws android.os.RemoteException;
  public com.renlenix.api.events.StorageAccessDataSt getStorageAccessData() throws android.os.RemoteException;
}
