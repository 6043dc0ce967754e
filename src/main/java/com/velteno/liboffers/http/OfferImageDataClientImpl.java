/*
 * Downloads an offer's image bytes over a URLConnection, trying at most twice, and reports the
 * outcome on the main looper. downloadImageDataForOffer runs the fetch synchronously on the
 * calling thread, and a first attempt that fails or throws gets exactly one more try.
 * fetchImageData reads the whole stream into memory. It stores the bytes on the offer only when
 * the read ends without an IOException and is not shorter than a declared Content-Length.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

public class OfferImageDataClientImpl implements OfferImageDataClient {

    /**
     * Needed for the main Looper when posting results, so it must be set before any download.
     */
    Context context;

    @Override
    public void downloadImageDataForOffer(final Offer offerIn, final OfferImageDataClient.OfferImageDataClientResultHandler handler)
    {
        boolean success = false;
        try
        {
            success = this.fetchImageData(offerIn);
        }
        catch (Throwable exception)
        {
            success = false;
            OffersLog.e("Offers", "Error downloading image data for offer - " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }

        // A second attempt follows both a false result and a thrown error, so a fetch is tried at
        // most twice.
        if (!success) // One retry
        {
            try
            {
                success = this.fetchImageData(offerIn);
            }
            catch (Throwable exception)
            {
                success = false;
                OffersLog.e("Offers", "Error downloading image data for offer on retry - " + exception.getLocalizedMessage());
                exception.printStackTrace();
            }
        }

        // Call completion handler on main thread
        try
        {
            OffersLog.d("Offers", "Informing handler of image download finished");
            // The result is posted to the main looper whatever thread ran the fetch. The handler
            // receives the same offer object, which holds bytes only if a fetch succeeded.
            Handler mainLoopHandler = new Handler(this.context.getMainLooper());
            final boolean finalSuccess = success;
            mainLoopHandler.post(new Runnable(){
                public void run() {
                    handler.downloadFinished(finalSuccess, offerIn);
                }
            });

        }
        catch (Throwable exception)
        {
            // If building the Handler or posting throws, the error is logged and the result
            // handler is never called.
            OffersLog.e("Offers", "Error occurred whilst calling downloadFinished - " + exception.getLocalizedMessage());
            exception.printStackTrace();
        }
    }

    /**
     * A null offer, empty image or malformed URL throws InvalidParameterException, a
     * RuntimeException that the caller's Throwable catch absorbs. IOException from opening the
     * connection also propagates.
     */
    private boolean fetchImageData(Offer offerIn) throws IOException
    {
        if (offerIn == null)
        {
            throw new InvalidParameterException("Null offer");
        }

        if ((offerIn.getImage() == null) || (offerIn.getImage().isEmpty()))
        {
            throw new InvalidParameterException("No image name (url) supplied");
        }

        URL imageUrl = null;
        try
        {
            imageUrl = new URL(offerIn.getImage());
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
            throw new InvalidParameterException("Invalid URL in offer data " + offerIn.getImageName());
        }

        URLConnection conn = imageUrl.openConnection();
        // This is -1 when the length is not declared; in that case any amount read counts as
        // complete.
        int contentLength = conn.getContentLength();
        byte[] buffer = null;

        DataInputStream inStream = null;
        boolean success = false;
        try
        {
            inStream = new DataInputStream(conn.getInputStream());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Reading in 8 KB chunks into a growing buffer works whether or not the length is
            // known.
            byte[] chunk = new byte[8192];
            int bytesRead;
            while ((bytesRead = inStream.read(chunk)) != -1)
            {
                outStream.write(chunk, 0, bytesRead);
            }
            buffer = outStream.toByteArray();
            // With a declared length of 5000, reading 4096 bytes fails; with -1, reading 4096
            // succeeds. Reading more than the declared length is also accepted.
            if ((contentLength >= 0) && (buffer.length < contentLength))
            {
                OffersLog.e("Offers", "Error reading stream");
                success = false;
            }
            else
            {
                // Already got the data we need
                success = true;
            }
        }
        catch (IOException exception)
        {
            OffersLog.e("Offers", "Error reading stream");
            success = false;
        }
        finally
        {
            if (inStream != null)
            {
                try
                {
                    // Close errors are swallowed so they cannot change an already decided result.
                    inStream.close();
                }
                catch (Throwable e)
                {
                }
            }
        }

        if (success)
        {
            // Bytes are set only on success, so a failed fetch leaves any earlier bitmap data on
            // the offer as it was.
            offerIn.setBitmapData(buffer);
        }

        return success;
    }

}
