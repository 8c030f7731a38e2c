// Stand-in for ZBar's net.sourceforge.zbar.ImageScanner: reads QR codes from the Y plane of an Image
// (inside its crop) with zxing's QRCodeReader instead of the native zbar library.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private List<Symbol> results = Collections.emptyList();

    public ImageScanner() {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** zxing always reads every row and column, which is what density 1 asks of zbar. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of codes found (0 when none). */
    public int scanImage(Image image) {
        results = new ArrayList<>();
        if (image.data == null || image.cropW == 0 || image.cropH == 0
                || image.data.length < image.width * image.height) {
            return 0;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    image.cropX, image.cropY, image.cropW, image.cropH, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(Symbol.QRCODE, result.getText()));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }
}
