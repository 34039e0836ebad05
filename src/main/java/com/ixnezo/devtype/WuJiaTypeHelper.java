/*
 * Builds this helper's table of device descriptors. The constructor creates one WuDev subclass
 * instance per device kind and appends it to the inherited wuDevs list, in the order written. Each
 * descriptor gets an array of primary type codes, a null model list and, for most kinds, an array
 * of extension-code rows with one row per primary code. Several descriptors share a primary code
 * and differ only in their extension rows. All setup happens in the constructor, and setConfig is
 * overridden with an empty body.
 */
package com.ixnezo.devtype;

public class WuJiaTypeHelper extends DevTypeHelper{

    public WuJiaTypeHelper() {
        WuDev dev;
        // Primary 16 is split across three descriptors. This one takes extensions 0x01, 0x03 to
        // 0x06, 0x09, 0x31 and 0x32; WukongBSDev takes 0x02 and WukongENHDev takes 0x07 and 0x0b.
        dev = new WukongDev(new int[] { 16 },
                             new int[][] { {0x01,0x03,0x04,0x05,0x06,0x09,0x31,0x32} },
                             null);
        wuDevs.add(dev);

        dev = new WukongBSDev(new int[] { 16 },
                new int[][] { {0x02} },
        		null);
		wuDevs.add(dev);

        dev = new WukongENHDev(new int[] { 16 },
                new int[][] { {0x07,0x0b} },
                null);
        wuDevs.add(dev);

        // Primary 152 with extension 0x01 is the remote-control panel. The same primary comes back
        // further down with extension 2 for RFGWGroupDev and 3 for RFLampRmtCtrlDev.
        dev = new WuKongRcPanelDev(new int[] { 152 },
                new int[][] { {0x01} },
                null);
        wuDevs.add(dev);


        // From here primaries 21 and 22 come as a pair, so the extension array has two rows, one
        // per primary, and both rows hold the same codes. For example, WunengDev lists 0 and 0x01
        // under 21 and again under 22.
        dev = new WunengDev(new int[] { 21,22 },
                new int[][] { {0,0x01},{0,0x01} },
                null);
        wuDevs.add(dev);

        dev = new WunengUsbDev(new int[] { 21,22 },
                new int[][] { {0x02},{0x02} },
                null);
        wuDevs.add(dev);

        dev = new JnbInternationalDev(new int[] { 21,22 },
                new int[][] { {0x03,0x07,0x08,0x09},{0x03,0x07,0x08,0x09} },
                null);
        wuDevs.add(dev);

        dev = new JnbDripDev(new int[] { 21,22 },
                new int[][] { {0x04},{0x04} },
                null);
        wuDevs.add(dev);


        dev = new FoxconnPlugDev(new int[] { 21,22 },
                new int[][] { {0x05},{0x05} },
                null);
        wuDevs.add(dev);


        // These entries use the two-argument constructor, which gives primary codes only and no
        // extension rows.
        dev = new TMCJnbDev(new int[] { 24 }, null);
        wuDevs.add(dev);
        dev = new TMCYilinDev(new int[] { 25 }, null);
        wuDevs.add(dev);

        dev = new PDCJcxDev(new int[] { 27 }, null);
        wuDevs.add(dev);

        dev = new LedeLightDev(new int[] { 26 }, null);
        wuDevs.add(dev);

        // Primary 55 is split between CameraNoPTZDev on extension 0x02 and CameraNewDev on 0,
        // 0x01, 0x03 and 0xff.
        dev = new CameraNoPTZDev(new int[] { 55 },
                new int[][] { {0x02} },
                null);
        wuDevs.add(dev);

        dev = new CameraNewDev(new int[] { 55 },
                new int[][] { {0,0x01,0x03,0xff} },
                null);
        wuDevs.add(dev);


        // CameraDev is keyed on primary 0x03 alone, with no extension rows.
        dev = new CameraDev(new int[] { 0x03}, null);
        wuDevs.add(dev);

        dev = new ChiffoDev(new int[] { 31 },
                new int[][] { {0x01} },
                null);
        wuDevs.add(dev);

        dev = new TeapotQpDev(new int[] { 82 }, null);
        wuDevs.add(dev);

        dev = new PotQpDev(new int[] { 83 },
                new int[][] { {0x01} },
                null);
        wuDevs.add(dev);

        dev = new PobijiQpDev(new int[] { 83 },
                new int[][] { {0x02} },
                null);
        wuDevs.add(dev);

        dev = new WuKongForCar(new int[] { 84 },
                new int[][] { {0x01} },
                null);
        wuDevs.add(dev);
        
        dev = new EPlugQLDev(new int[]{85}, new int[][]{{0x01}}, null);
        wuDevs.add(dev);

        // Primary 30 holds the largest group, from RFGWDev down to RFCurtainDev, interleaved with
        // two primary-152 entries. Each extension code listed under 30 appears in one entry only.
        // New codes should stay distinct from these so that no two descriptors list the same pair.
        dev = new RFGWDev(new int[]{30},
                new int[][]{{1, 2}},
                null);
        wuDevs.add(dev);

        dev = new RFGWS3Dev(new int[]{30},
                new int[][]{{3}},
                null);
        wuDevs.add(dev);

        dev = new RFLightDev(new int[]{30},
                new int[][]{{34, 42}},
                null);
        wuDevs.add(dev);

        dev = new RFDoorLockDev(new int[]{30},
                new int[][]{{35}},
                null);
        wuDevs.add(dev);

        dev = new RFYTDoorLockDev(new int[]{30}, new int[][]{{38}}, null);
        wuDevs.add(dev);

        dev = new RFDoorMagnetDev(new int[]{30},
                new int[][]{{36, 39, 43}},
                null);
        wuDevs.add(dev);

        dev = new RFDHXSwitchDev(new int[]{30},
                new int[][]{{37}},
                null);
        wuDevs.add(dev);

        dev = new RFInductionDev(new int[]{30},
                new int[][]{{40}},
                null);
        wuDevs.add(dev);

        dev = new RFTemperHumDev(new int[]{30},
                new int[][]{{41}},
                null);
        wuDevs.add(dev);

        dev = new HeatingValveDev(new int[]{30},
                new int[][]{{53}},
                null);
        wuDevs.add(dev);

        dev = new RfWunengDev(new int[]{30},
                new int[][]{{48}},
                null);
        wuDevs.add(dev);

        dev = new RFGasDev(new int[]{30},
                new int[][]{{50}},
                null);
        wuDevs.add(dev);

        dev = new RFWaterSensorDev(new int[]{30},
                new int[][]{{51}},
                null);
        wuDevs.add(dev);

        dev = new RFHmRemoterDev(new int[]{30},
                new int[][]{{64}},
                null);
        wuDevs.add(dev);

        dev = new RFDWRmtUpgradeDev(new int[]{30},
                new int[][]{{52}},
                null);
        wuDevs.add(dev);

        dev = new RFGWGroupDev(new int[]{152},
                new int[][]{{2}},
                null);
        wuDevs.add(dev);

        dev = new RFLampRmtCtrlDev(new int[]{152},
                new int[][]{{3}},
                null);
        wuDevs.add(dev);

        dev = new RFSmokeSensorDev(new int[]{30},
                new int[][]{{56}},
                null);
        wuDevs.add(dev);

        dev = new RFCoSensorDev(new int[]{30},
                new int[][]{{54}},
                null);
        wuDevs.add(dev);

        dev = new RFSosSensorDev(new int[]{30},
                new int[][]{{57}},
                null);
        wuDevs.add(dev);

        dev = new RFWuKongDev(new int[]{30},
                new int[][]{{65}},
                null);
        wuDevs.add(dev);

        dev = new HutlonDev(new int[]{30},
                new int[][]{{49}},
                null);
        wuDevs.add(dev);

        dev = new RFCurtainDev(new int[]{30},
                new int[][]{{66}},
                null);
        wuDevs.add(dev);

        // WunengSaudiDev shares primary 85 with EPlugQLDev, on extension 0x02 instead of 0x01.
        dev = new WunengSaudiDev(new int[] { 85 },
                new int[][] { {0x02} },
                null);
        wuDevs.add(dev);
        
        dev = new SportDev(new int[]{96}, new int[][]{{4}}, null);
        wuDevs.add(dev);

        dev = new ThermostDev(new int[]{96}, new int[][]{{8}}, null);
        wuDevs.add(dev);

        // ThermostDev is registered twice under primary 96, for extensions 8 and 10. This second
        // instance passes an extra false to a four-argument constructor, so the two instances
        // differ in that flag.
        dev = new ThermostDev(new int[]{96}, new int[][]{{10}}, null, false);
        wuDevs.add(dev);

        dev = new LinkonDev(new int[]{96}, new int[][]{{9}}, null);
        wuDevs.add(dev);
    }

    /**
     * Left empty, so calling setConfig on this helper has no effect.
     */
    @Override
    public void setConfig()
    {};

}
