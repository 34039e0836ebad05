package com.ixnezo.upperclass;

import java.io.Serializable;

/** A banner image the server offers: where to fetch it, its name and the header's text colour. */
public class BannerImgDown implements Serializable {
	public String down_url;
	public String str_img_name;
	public String str_txt_color;
}
