/*
 * Wraps zxing in both directions. createQRCode encodes text into a BitMatrix and paints it into an
 * ARGB bitmap, and createQRCodeBase64 compresses that bitmap to PNG and Base64-encodes it.
 * decodeQRCode binarises a bitmap's pixels and searches for QR codes only. Failures are logged and
 * reported as null rather than thrown.
 */
package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR-Codes erzeugen (als Bitmap oder Base64-PNG) und aus Bildern lesen (zxing)
 */
public class BarcodeUtils
{
	private BarcodeUtils()
	{
	}

	/**
	 * @return QR-Code als schwarz/weisses Bitmap der Groesse _iWidth x _iHeight, null bei Fehler
	 */
	public static Bitmap createQRCode(String _strData, int _iWidth, int _iHeight)
	{
		Logger.enter();
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Text ausserhalb von ISO-8859-1 (Standard des QR-Codes) als UTF-8 kodieren
		if (!Charset.forName("ISO-8859-1").newEncoder().canEncode(_strData))
		{
			// Only text outside Latin-1 gets the UTF-8 hint; Latin-1 text is encoded without a
			// character-set hint.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		}

		BitMatrix bitMatrix;
		try
		{
			bitMatrix = new QRCodeWriter().encode(_strData, BarcodeFormat.QR_CODE, _iWidth, _iHeight, hints);
		}
		catch (WriterException e)
		{
			Logger.e("QR-Code konnte nicht erzeugt werden: " + e.getMessage());
			return null;
		}

		// Size comes from the matrix rather than the arguments, so the bitmap always matches what
		// the writer produced.
		int iWidth = bitMatrix.getWidth();
		int iHeight = bitMatrix.getHeight();
		int[] iaPixels = new int[iWidth * iHeight];
		for (int y = 0; y < iHeight; y++)
		{
			int iOffset = y * iWidth;
			for (int x = 0; x < iWidth; x++)
			{
				// Row-major index: in a 200-pixel-wide matrix, module (5,2) lands at 2·200+5 =
				// 405.
				iaPixels[iOffset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(iaPixels, 0, iWidth, 0, 0, iWidth, iHeight);
		return bitmap;
	}

	/**
	 * @return QR-Code als PNG, Base64 ohne Zeilenumbrueche (fuer JavaScript), null bei Fehler
	 */
	public static String createQRCodeBase64(String _strData, int _iWidth, int _iHeight)
	{
		Logger.enter();
		Bitmap bitmap = createQRCode(_strData, _iWidth, _iHeight);
		if (bitmap == null)
		{
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Sucht einen QR-Code im Bild
	 * @return Text des QR-Codes, null wenn keiner gefunden wurde
	 */
	public static String decodeQRCode(Bitmap _bitmap)
	{
		Logger.enter();
		int iWidth = _bitmap.getWidth();
		int iHeight = _bitmap.getHeight();
		int[] iaPixels = new int[iWidth * iHeight];
		// Pixels are copied row by row with a stride equal to the width, the layout
		// RGBLuminanceSource expects.
		_bitmap.getPixels(iaPixels, 0, iWidth, 0, 0, iWidth, iHeight);

		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(iWidth, iHeight, iaPixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR_CODE and enabling TRY_HARDER trades speed for a more thorough
		// search for that one format.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		try
		{
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		}
		catch (ReaderException e)
		{
			Logger.i("Kein QR-Code im Bild gefunden");
			return null;
		}
	}
}
