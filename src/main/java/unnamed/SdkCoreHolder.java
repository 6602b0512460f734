/*
 * Caches the first SdkInfo record in the "SdkCore" store, read once at class load, and saves new
 * records through BeanDao.
 */
package unnamed;

import java.util.Vector;

/**
 * SdkCore 记录管理
 */
public final class SdkCoreHolder
{

	private static SdkInfo instance = null;

	/**
	 * An empty store or a load error leaves instance null, so getSdkVersion returns null.
	 */
	static
	{
		try
		{
			BeanDao dao = new BeanDao(new SdkInfo(), "SdkCore");
			Vector list = dao.beans;
			if (list.size() != 0)
			{
				instance = (SdkInfo)list.elementAt(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取SDK版本信息
	 * @return String 版本号
	 */
	public static String getSdkVersion()
	{
		if (instance == null)
		{
			return null;
		}
		return instance.version;
	}

	/**
	 * 保存 SdkCore 记录
	 * @param channelID 渠道ID
	 */
	public static void report(String channelID)
	{
		try
		{
			// Saves a new record without updating the cached instance, so getSdkVersion keeps
			// returning the value read at class load.
			new BeanDao(new SdkInfo(), "SdkCore").save(new SdkInfo(channelID));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
	}

}
