/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: ServiceEventObserver.aidl
 */
package com.renlenix.api;
public interface ServiceEventObserver extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.renlenix.api.ServiceEventObserver
  {
    private static final java.lang.String DESCRIPTOR = "com.renlenix.api.ServiceEventObserver";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.renlenix.api.ServiceEventObserver interface,
     * generating a proxy if needed.
     */
    public static com.renlenix.api.ServiceEventObserver asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.renlenix.api.ServiceEventObserver))) {
        return ((com.renlenix.api.ServiceEventObserver)iin);
      }
      return new com.renlenix.api.ServiceEventObserver.Stub.Proxy(obj);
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
        case TRANSACTION_ProcessTaskReport:
        {
          data.enforceInterface(descriptor);
          com.renlenix.utils.TaskProgressData _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.utils.TaskProgressData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessTaskReport(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessResponseEvent:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.core.CApiAidlEventParser _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.api.core.CApiAidlEventParser.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessResponseEvent(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessServiceNotification:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.core.CApiAidlEventParser _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.api.core.CApiAidlEventParser.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessServiceNotification(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessErrorNotificationByReqId:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          this.ProcessErrorNotificationByReqId(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessNotification:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          java.util.List<java.lang.String> _arg2;
          _arg2 = data.createStringArrayList();
          this.ProcessNotification(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessCacheUpdateWithEvent:
        {
          data.enforceInterface(descriptor);
          com.renlenix.api.core.CApiAidlEventParser _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.api.core.CApiAidlEventParser.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessCacheUpdateWithEvent(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessCacheUpdateWithContact:
        {
          data.enforceInterface(descriptor);
          com.renlenix.database.ContactData _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.database.ContactData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessCacheUpdateWithContact(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_ProcessCacheUpdateWithGroupSpot:
        {
          data.enforceInterface(descriptor);
          com.renlenix.database.GroupSpotData _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.renlenix.database.GroupSpotData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.ProcessCacheUpdateWithGroupSpot(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.renlenix.api.ServiceEventObserver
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
      @Override public void ProcessTaskReport(com.renlenix.utils.TaskProgressData progressData) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((progressData!=null)) {
            _data.writeInt(1);
            progressData.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessTaskReport, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessResponseEvent(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((aidlEvent!=null)) {
            _data.writeInt(1);
            aidlEvent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessResponseEvent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessServiceNotification(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((aidlEvent!=null)) {
            _data.writeInt(1);
            aidlEvent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessServiceNotification, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessErrorNotificationByReqId(int reqId, int notificationType, int errorCode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(reqId);
          _data.writeInt(notificationType);
          _data.writeInt(errorCode);
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessErrorNotificationByReqId, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessNotification(int notificationType, int refNumber, java.util.List<java.lang.String> strings) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(notificationType);
          _data.writeInt(refNumber);
          _data.writeStringList(strings);
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessNotification, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessCacheUpdateWithEvent(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((aidlEvent!=null)) {
            _data.writeInt(1);
            aidlEvent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessCacheUpdateWithEvent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessCacheUpdateWithContact(com.renlenix.database.ContactData contact) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((contact!=null)) {
            _data.writeInt(1);
            contact.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessCacheUpdateWithContact, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void ProcessCacheUpdateWithGroupSpot(com.renlenix.database.GroupSpotData gs) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((gs!=null)) {
            _data.writeInt(1);
            gs.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_ProcessCacheUpdateWithGroupSpot, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_ProcessTaskReport = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_ProcessResponseEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_ProcessServiceNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_ProcessErrorNotificationByReqId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_ProcessNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_ProcessCacheUpdateWithEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_ProcessCacheUpdateWithContact = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_ProcessCacheUpdateWithGroupSpot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
  }
  public void ProcessTaskReport(com.renlenix.utils.TaskProgressData progressData) throws android.os.RemoteException;
  public void ProcessResponseEvent(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException;
  public void ProcessServiceNotification(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException;
  public void ProcessErrorNotificationByReqId(int reqId, int notificationType, int errorCode) throws android.os.RemoteException;
  public void ProcessNotification(int notificationType, int refNumber, java.util.List<java.lang.String> strings) throws android.os.RemoteException;
  public void ProcessCacheUpdateWithEvent(com.renlenix.api.core.CApiAidlEventParser aidlEvent) throws android.os.RemoteException;
  public void ProcessCacheUpdateWithContact(com.renlenix.database.ContactData contact) throws android.os.RemoteException;
  public void ProcessCacheUpdateWithGroupSpot(com.renlenix.database.GroupSpotData gs) throws android.os.RemoteException;
}
