/*
 * Wraps an SDK Event so it can be passed across processes as a Parcelable. writeToParcel writes,
 * in a fixed order, the event type, the event as JSON (inline, or through a temp file when large),
 * the common Event fields, an optional user-info map, an optional parent event as a nested
 * AidlEvent, and an attachment list for two message event types. parseEvent reads the same
 * sequence back. The inner EventParser rebuilds the Event from the JSON "EventType" field. Writer,
 * reader and skipRemaining must stay in lockstep: a field added to one must be added at the same
 * position in all three.
 */
package com.renlenix.api.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlenix.utils.FileUtils;
import com.renlenix.utils.Logger2;

import sdk.messaging.api.model.base.DataReader;
import sdk.messaging.api.model.base.Event;
import sdk.messaging.api.model.base.EventFactory;
import sdk.messaging.api.model.base.EventWrapper;
import sdk.messaging.api.model.im.data.Attachment;
import sdk.messaging.api.model.im.events.ImMessageReceivedEvent;
import sdk.messaging.api.model.im.events.ImStatusChangedEvent;
import sdk.messaging.api.model.im.events.MessageInsertEvent;
import sdk.messaging.api.model.im.parser.ImEventFactory;
import sdk.messaging.api.model.json.JsonData;
import sdk.messaging.api.model.meet.call.parser.MeetEventFactory;
import sdk.messaging.api.model.meet.config.ParserSettings;
import sdk.messaging.api.server.events.CommunityInfoEvent;
import sdk.messaging.api.server.events.OnlineEvent;
import sdk.messaging.api.server.events.ProjectInfoEvent;
import sdk.messaging.api.server.events.ProjectUserInfoEvent;
import sdk.messaging.api.wrappers.EventWrappers;
import sdk.messaging.community.events.CommunityUserAddedEvent;
import sdk.messaging.community.events.CommunityUserCountEvent;
import sdk.messaging.community.events.CommunityUserRemovedEvent;
import sdk.messaging.community.events.CommunityUserStatusChangedEvent;
import sdk.messaging.community.events.CommunityUserUpdatedEvent;
import sdk.messaging.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AidlEvent implements Parcelable {
  /**
   * Null when the object was built from a parcel whose payload could not be read or parsed, so
   * callers of getEvent must handle null.
   */
  private Event event;

  public AidlEvent(Event event) {
    this.event = event;
  }

  /**
   * Any Throwable from parsing is logged and swallowed, so construction always succeeds, possibly
   * leaving event null.
   */
  public AidlEvent(Parcel parcel) {
    try {
      parseEvent(parcel);
    } catch (Throwable e) {
      e.printStackTrace();
      Logger2.warning("Exception in parseFromParcel: " + e.getMessage());
    }
  }

  private void parseEvent(Parcel parcel) throws Exception {
    String eventInJason;
    // The leading event-type int is read first; dropping this read would shift every later read.
    // The type is taken from the JSON "EventType" field instead.
    final int parcelType = parcel.readInt();
    Logger2.debug("Parsing event from parcel: " + parcelType);
    // Flag 1 means the next string is a temp file path holding the JSON; 0 means the next string
    // is the JSON itself. For example, a 300000-character payload arrives as 1 plus a path, and a
    // 1000-character one as 0 plus the text.
    if (parcel.readInt() == 1) {
      String filename = parcel.readString();
      Logger2.debug("Parcel from file " + filename);
      // Both paths are made canonical before comparing, so a file is read only if it resolves
      // inside the temp directory; otherwise the IOException aborts parsing.
      if (!isInTempFolder(filename)) {
        throw new IOException("Parcel file is not in the temp folder: " + filename);
      }
      eventInJason = FileUtils.readFile(filename);
      // The file is deleted right after reading, so a file-backed record can be unparcelled only
      // once.
      FileUtils.deleteFile(filename);
    } else {
      eventInJason = parcel.readString();
    }
    if (eventInJason == null) {
      Logger2.debug("serializedEvent is null");
    }
    EventParser eventParser = new EventParser();
    try {
      this.event = eventParser.parse(new JsonData(eventInJason));
    } catch (Exception e) {
      Logger2.warning("Event not parsed: " + e.getMessage());
    }
    // When parsing fails, the remaining fields are read and discarded.
    if (this.event == null) {
      skipRemaining(parcelType, parcel);
      return;
    }
    // These reads must follow exactly the order of the writes in writeToParcel.
    this.event.setSequence(parcel.readInt());
    this.event.setTimestamp(parcel.readLong());
    this.event.setHandled(parcel.readInt() == 1);
    this.event.setSource(parcel.readString());
    this.event.setTarget(parcel.readString());
    int mapPresent = parcel.readInt();
    if (mapPresent == 1) {
      this.event.setUserInfo(parcel.readHashMap(null));
    }
    int eventHolderPresent = parcel.readInt();
    if (eventHolderPresent == 1) {
      // The parent travels as a nested AidlEvent, so it is read recursively through this same
      // constructor.
      AidlEvent eventHolder = parcel.readParcelable(AidlEvent.class.getClassLoader());
      this.event.setParentEvent(eventHolder.getEvent());
    }
    readTypeSpecific(this.event, parcel);
    Logger2.verbose("Parsed User info: " + this.event.getUserInfo());
  }

  /**
   * Consumes the same fields parseEvent would, so any data after this record stays aligned. The
   * attachment check uses the leading type int because no parsed event exists here.
   */
  private static void skipRemaining(int eventType, Parcel parcel) {
    parcel.readInt();
    parcel.readLong();
    parcel.readInt();
    parcel.readString();
    parcel.readString();
    if (parcel.readInt() == 1) {
      parcel.readHashMap(null);
    }
    if (parcel.readInt() == 1) {
      parcel.readParcelable(AidlEvent.class.getClassLoader());
    }
    if (eventType == 285212697 || eventType == 285212737) {
      parcel.readStringList(new ArrayList<String>());
    }
  }

  /**
   * base is the parent directory of a freshly generated temp path. Appending the separator stops a
   * sibling directory that shares the prefix from matching: if base is ".../tmp", then
   * ".../tmp2/x" is rejected.
   */
  private static boolean isInTempFolder(String filename) throws IOException {
    if (filename == null) {
      return false;
    }
    File base = new File(StoragePaths.newTempFilePath()).getCanonicalFile().getParentFile();
    File file = new File(filename).getCanonicalFile();
    return base != null && file.getPath().startsWith(base.getPath() + File.separator);
  }

  /**
   * Only two event types carry an extra attachment list; this switch must match writeTypeSpecific
   * and skipRemaining.
   */
  private void readTypeSpecific(Event event, Parcel parcel) {
    switch (event.getEventType()) {
      case 285212697:  {
        ImMessageReceivedEvent m = (ImMessageReceivedEvent)event;
        m.setAttachments(parseAttachments(parcel));
        break;
      }
      case 285212737: {
        MessageInsertEvent m = (MessageInsertEvent)event;
        m.setAttachments(parseAttachments(parcel));
        break;
      }
    }
  }

  private void writeTypeSpecific(Event event, Parcel parcel) {
    switch (event.getEventType()) {
      case 285212697:  {
        ImMessageReceivedEvent m = (ImMessageReceivedEvent)event;
        writeAttachments(m.getAttachments(), parcel);
        break;
      }
      case 285212737: {
        MessageInsertEvent m = (MessageInsertEvent)event;
        writeAttachments(m.getAttachments(), parcel);
        break;
      }

    }
  }

  public static final Parcelable.Creator<AidlEvent> CREATOR = new Parcelable.Creator<AidlEvent>() {
    public AidlEvent createFromParcel(Parcel in) {
      return new AidlEvent(in);
    }

    public AidlEvent[] newArray(int size) {
      return new AidlEvent[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  public Event getEvent() {
    return this.event;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Remembered so that a failed write can truncate the parcel back to where this record began.
    final int start = dest.dataPosition();
    try {
      // Any exception is logged, the partial record is removed and the failure is rethrown.
      dest.writeInt(this.event.getEventType());
      try {
        JsonData jsO = new JsonData();
        event.writeTo(jsO);
        // The type is added to the JSON after writeTo because EventParser dispatches on this
        // field, not on the leading int.
        jsO.put("EventType", event.getEventType());
        final String json = jsO.toString();
        // This is a character count, not a byte count, and it is compared with the 256000
        // threshold below.
        final int len = json.length();
        // Large payloads go through a file instead of the parcel
        if (len > 256000) {
          dest.writeInt(1);
          final String file = StoragePaths.newTempFilePath();
          Logger2.info("Parcel to file " + file + ", json len is " + len);
          dest.writeString(file);
          FileUtils.writeFile(file, json);
        } else {
          dest.writeInt(0);
          Logger2.verbose("Parcel size (0): " + dest.dataSize());
          dest.writeString(json);
          Logger2.verbose("Parcel size (1): " + dest.dataSize() + ", (" + json.length() + " added), json: " + json);
        }
        dest.writeInt(event.getSequence());
        dest.writeLong(event.getTimestamp());
        dest.writeInt(event.isHandled() ? 1 : 0);
        dest.writeString(event.getSource());
        dest.writeString(event.getTarget());
        if (event.getUserInfo() != null) {
          Logger2.verbose("User info: " + event.getUserInfo());
          dest.writeInt(1);
          // The two keys are removed from the event's own map, so they stay gone after the write.
          event.getUserInfo().remove("observer");
          event.getUserInfo().remove("attachmentsObjects");
          dest.writeMap(event.getUserInfo());
        } else {
          dest.writeInt(0);
        }
        if (event.getParentEvent() != null) {
          dest.writeInt(1);

          // Wrapping the parent reuses this format recursively, including the file path for a
          // large parent payload.
          dest.writeParcelable(new AidlEvent(event.getParentEvent()), 0);
        } else {
          dest.writeInt(0);
        }
        writeTypeSpecific(event, dest);
        Logger2.verbose("Parcel size (2): " + dest.dataSize());
      } catch (Exception e) {
        Logger2.error("Received an exception msg: " + e.getMessage() + ", error: " + e.getCause());
        throw e;
      }
    } catch (Exception e) {
      Logger2.error("Received an exception msg (2): " + e.getMessage() + ", error: " + e.getCause());
      dest.setDataPosition(start);
      dest.setDataSize(start);
      throw new RuntimeException(e);
    }
  }

  /**
   * Entries that fail to parse are printed and skipped, so the result can be shorter than the list
   * that was written.
   */
  private ArrayList<Attachment> parseAttachments(Parcel dest) {
    ArrayList<String> items = new ArrayList<>();
    ArrayList<Attachment> result = new ArrayList<>();
    dest.readStringList(items);
    for (String item : items) {
      try {
        Attachment attachment = new Attachment(new JsonData(item));
        Logger2.verbose("parsed attachment: " + attachment.toString());

        result.add(attachment);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * A null list is written as an empty list, so the reader always finds one for these types.
   * Attachments that fail to serialize are left out.
   */
  private void writeAttachments(ArrayList<Attachment> attachments, Parcel dest) {
    ArrayList<String> items = new ArrayList<>();
    if (attachments != null) {
      for (Attachment attachment : attachments) {
        try {
          items.add(attachment.serialize(new JsonData()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    dest.writeStringList(items);
  }

  /**
   * Inner (non-static) class; parseEvent creates a new one for each parcel.
   */
  class EventParser implements EventFactory {
    private EventFactory fallbackParser() {
      if (ParserSettings.useImParser()) {
        return new ImEventFactory();
      } else {
        return new MeetEventFactory();
      }
    }

    @Override
    public EventWrapper create(int eventType) {
      return null;
    }

    @Override
    public Event parse(DataReader reader) throws Exception {
      // A missing field gives -1, which matches no case and falls through to the fallback parser.
      final int eventType = reader.getInt("EventType", -1);
      switch (eventType) {
        case 301989893:
          ImStatusChangedEvent im = new ImStatusChangedEvent(reader);
          // The status-changed event is offered to EventWrappers along with the fallback factory;
          // a wrapper is returned if one is produced, otherwise the plain event.
          EventWrapper wrapper = EventWrappers.wrap(im, fallbackParser());
          return wrapper != null ? wrapper : im;
        case 1048581:
          return new OnlineEvent(reader);
        case 1048583:
          return new CommunityInfoEvent(reader);
        case 1048588:
          return new ProjectInfoEvent(reader);
        case 1048600:
          return new ProjectUserInfoEvent(reader);

        case 352321536:
          return new CommunityUserCountEvent(reader);
        case 352321537:
          return new CommunityUserAddedEvent(reader);
        case 352321538:
          return new CommunityUserUpdatedEvent(reader);
        case 352321539:
          return new CommunityUserRemovedEvent(reader);
        case 352321540:
          return new CommunityUserStatusChangedEvent(reader);
      }
      // The fallback factory is chosen by ParserSettings on every call. Its failures return null
      // instead of throwing, which leaves AidlEvent.event null.
      try {
        return fallbackParser().parse(reader);
      } catch (Exception e) {
        Logger2.debug("Not parsed: " + e.getMessage());
        return null;
      }
    }
  }

}
