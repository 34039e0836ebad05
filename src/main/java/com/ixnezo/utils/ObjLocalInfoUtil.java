package com.ixnezo.utils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;

/**
 * Remembers the type of each sub-device by serial, as DevLocalInfoUtil does for devices: a
 * sub-device reported with valid types (1..254) has them stored, one reported without them gets
 * the stored ones back.
 */
public class ObjLocalInfoUtil
{
	private static final String KEY_DEV_TYPE = "com.local.obj.devtype";
	private static final String KEY_EXT_TYPE = "com.local.obj.exttype";
	private static ObjLocalInfoUtil instance;

	public static synchronized ObjLocalInfoUtil getInstance()
	{
		if (instance == null)
			instance = new ObjLocalInfoUtil();
		return instance;
	}

	public void setDevAllObjType(DevInfo dev)
	{
		if (dev == null || dev.objs == null)
			return;
		LocalInfoStoreUtils store = LocalInfoStoreUtils.getInstance();
		for (Obj obj : dev.objs)
		{
			if (!(obj instanceof Slave))
				continue;
			Slave slave = (Slave) obj;
			if (slave.dev_type > 0 && slave.dev_type < 0xFF && slave.ext_type > 0 && slave.ext_type < 0xFF)
			{
				if (store.restoreInt(KEY_DEV_TYPE + slave.sn, 0) != slave.dev_type
						|| store.restoreInt(KEY_EXT_TYPE + slave.sn, 0) != slave.ext_type)
				{
					store.storeInt(KEY_DEV_TYPE + slave.sn, slave.dev_type);
					store.storeInt(KEY_EXT_TYPE + slave.sn, slave.ext_type);
				}
			}
			else
			{
				int devType = store.restoreInt(KEY_DEV_TYPE + slave.sn, 0);
				if (devType != 0)
				{
					slave.dev_type = devType;
					slave.ext_type = store.restoreInt(KEY_EXT_TYPE + slave.sn, 0);
				}
			}
		}
	}
}
