/*
 * Holds one grid cell (id, image resource or name, extra object, checked flag); toString lists
 * only id and image fields, for logging.
 */
package com.galmevo.teapot.qianpa;

public class GridItem {  
    public int id;  
    public int img_res;  
    public String img_name;
    public Object obj_res;
    public boolean is_checked;
   
    @Override  
    public String toString() {  
      StringBuffer sb = new StringBuffer();  
      sb.append("GridItem");  
      sb.append("  id="); sb.append(id);
      sb.append("  img_res="); sb.append(img_res);
      sb.append("  img_name="); sb.append(img_name);
      return sb.toString();  
    }  
}
