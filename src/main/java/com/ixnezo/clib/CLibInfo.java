package com.ixnezo.clib;

/**
 * Plain data holder for library version, app ID, protocol limits and timezone.
 */
public class CLibInfo 
{
	public String version;	/**版本 **/
	public String desc;		/**版本描述 **/
	public int svn;			/**版本svn**/
	public byte uuid[];		/**应用ID**/
	public Limit limit;		/**协议相关限制	**/
	public int vvid;
	public int timezone;	/** 时区 **/

}
