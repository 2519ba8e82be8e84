/*
 * Downloads an image for LoadImageTask. The body of a 2xx response is copied to a temp file named
 * by the task's m_fileSystemName. The file is renamed with an extension from its MIME type, then
 * decoded into the task's m_image. The result is true only when decoding yields an image. Any
 * other status, a missing temp directory, a failed copy or a failed rename gives false.
 */
package com.renlenix.spotbroslib;

import com.renlenix.base.ImagesManager;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

class ChatActivity$ChatAsyncTasksFragment$LoadImageTask$1 implements ResponseHandler<Boolean> {
   final ChatActivity.ChatAsyncTasksFragment.LoadImageTask task;

   ChatActivity$ChatAsyncTasksFragment$LoadImageTask$1(ChatActivity.ChatAsyncTasksFragment.LoadImageTask task) {
      this.task = task;
   }

   public Boolean handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
      Boolean b = Boolean.valueOf(false);
      int statusCode = response.getStatusLine().getStatusCode();
      if(statusCode >= 200 && statusCode < 300) {
         String tmpFile = FileSystemManager.getTmpDirectory();
         if(tmpFile == null) {
            b = Boolean.valueOf(false);
         } else {
            tmpFile = tmpFile + File.separator + this.task.m_fileSystemName;
            InputStream is = response.getEntity().getContent();

            try {
               FileUtils.copyFile(is, tmpFile);
               // MimeTypeManager looks up the extension from the copied file. The rename must
               // succeed before decoding; if it fails, the result stays false.
               String extension = MimeTypeManager.getMimeTypeExtension(tmpFile);
               String finalImageFile = FileUtils.addExtension(tmpFile, extension);
               if(FileUtils.renameFileAbsolute(tmpFile, finalImageFile)) {
                  // Decoding uses the fixed bounds 307200 and 2097152 as the size range, with both
                  // dimensions capped at the fragment's m_imagesDimensionLimit; a null image
                  // counts as failure.
                  this.task.m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(finalImageFile, 307200L, 2097152L, this.task.fragment.m_imagesDimensionLimit, this.task.fragment.m_imagesDimensionLimit);
                  if(this.task.m_image == null) {
                     b = Boolean.valueOf(false);
                  } else {
                     b = Boolean.valueOf(true);
                  }
               }
            } catch (IOException e) {
               b = Boolean.valueOf(false);
            }
         }
      } else {
         b = Boolean.valueOf(false);
      }

      return b;
   }
}
