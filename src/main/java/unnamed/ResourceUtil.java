/*
 * Reads classpath resources into byte arrays, and stores or reads one string per named RMS record
 * store. Strings are kept as platform-default bytes in record 1. writeRecord ensures this by
 * deleting and recreating the store before adding the single record, which readRecord later reads
 * back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

//// 资源（Res）工具类.
public final class ResourceUtil {

	// 资源缓存表.
	private static Hashtable cache = new Hashtable();

	// 读取资源(第二个参数未使用).
	public static byte[] readResource(String fileName, boolean convert) {

		// 缓冲区.
		byte[] buffer;

		// 读取.
		buffer = readResource(fileName);

		// 返回.
		return buffer;
	}

	// 读取资源.
	public static byte[] readResource(String fileName) {

		// 字节读取缓冲区.
		byte[] buf;

		// 如果表已经有数据.
		if ((buf = (byte[]) cache.get(fileName.toLowerCase())) != null) {

			// 返回.
			return buf;
		}

		// 输入流.
		DataInputStream input = null;

		// A missing resource makes getResourceAsStream return null, so the first read throws and
		// null is returned; the close in finally then fails silently.
		try {

			// 读取资源文件！
			input = new DataInputStream(ResourceUtil.class.getResourceAsStream(
					fileName));

			// 字节转换缓冲区.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 当前字符.
			int k = 0;

			// 读取直到没有数据.
			while ((k = input.read()) != -1) {

				// 继续读取.
				baos.write(k);

			}

			// 获得字节数据.
			buf = baos.toByteArray();

			// 释放转换缓冲区.
			baos.close();

		} catch (Exception ex) {

			buf = null;

		} finally {

			try {

				// 释放文件读取.
				input.close();

				// IO流 GC回收！
				input = null;

			} catch (Exception ex) {

			}

		}

		// 返回读取的数据.
		return buf;
	}

	// 将字符串strW保存到记录存储strU.
	public static boolean saveString(String storeName, String text) {
		// Uses the platform default encoding, the same one readString decodes with.
		return writeRecord(storeName, text.getBytes());
	}

	private static boolean writeRecord(String storeName, byte[] buf) {

		boolean flag=false;
		
		//垃圾收集
		System.gc();
		
		// Deleting first makes the new record id 1, which readRecord depends on; the error when no
		// store exists yet is ignored.
		try {
			// 删除状态表.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception exception) {
		}
		RecordStore store = null;
		try {
			// 重新写入状态表！
			store = RecordStore.openRecordStore(storeName, true);
			store.addRecord(buf, 0, buf.length);
			flag=true;
		} catch (Exception exception) {
			flag=false;
		} finally {
			// store is still null if opening failed; that close then throws and is ignored, and
			// the result stays false.
			try {
				store.closeRecordStore();
			} catch (Exception exception) {
			}
		}
		return flag;
	}

	
	// 读取文件数据.
	public static String readString(String name, String str) {
		byte[] record;

		// Any read failure, including a missing store, returns null.
		if ((record = readRecord(name, null)) != null) {
			return new String(record);
		}

		// 读取失败返回null.
		return null;
	}

	// 读取记录
	private static byte[] readRecord(String name, byte[] buf) {
		RecordStore recordstore = null;
		try {
			// createIfNecessary is false, so a missing store throws and yields null instead of
			// creating an empty store.
			recordstore = RecordStore.openRecordStore(name, false);
			buf = recordstore.getRecord(1);
		} catch (Exception exception) {
			buf = null;
		} finally {
			try {
				recordstore.closeRecordStore();
			} catch (Exception exception1) {
			}
		}

		return buf;
	}
}
