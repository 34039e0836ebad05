/*
 * Groups slave serial numbers under one master serial. The one-argument constructor starts with no
 * slaves, and addSlave appends without checking for duplicates.
 */
package com.galmevo.linkage.data;

import java.util.ArrayList;

class RfSn {
    public long master_sn;
    public ArrayList<Long>  slave_sn;
    public RfSn(long master, long slave) {
        master_sn = master;
        slave_sn = new ArrayList<Long>();
        slave_sn.add(slave);
    }

    public RfSn(long master) {
        master_sn = master;
        slave_sn = new ArrayList<Long>();
    }

    void addSlave(long slave) {
        slave_sn.add(slave);
    }

    /**
     * Returns true only when the master matches and the slave is in the list. The Long element is
     * unboxed, so the comparison is by value.
     */
    boolean findRfSn(long master, long slave) {
        if(master != master_sn) {
            return false;
        }else {
            if(slave_sn == null) {
                return false;
            }else {
                for(Long nowSlave : slave_sn) {
                    if(nowSlave == slave) {
                        return true;
                    }
                }
                return false;
            }
        }
    }
}
