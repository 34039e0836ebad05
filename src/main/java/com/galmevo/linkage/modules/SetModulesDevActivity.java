/*
 * Lets the user pick actual devices for each trigger and executive slot of a linkage rule, then
 * saves the rule. onCreate reads the intent extras. refreshUI then loads either a blank rule from
 * a template or an editable copy of a stored rule through LinkageManager, flattens every device
 * and its slaves into devList, and builds groupData with the parallel extraChildData as sections
 * of an expandable list. Row clicks and the select-all button write chosen serial numbers straight
 * into each slot's sns list, and results from the colour and time pickers update config rows.
 * finishSetModules checks that both sides have a device, stores the typed name and passes the rule
 * to LinkageManager.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.data.BaseConfigExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageModuleExport;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.data.LinkageTriggerExport;
import com.galmevo.linkage.data.UserConfigExport;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the selection screen. The adapter and every click handler read and change the shared
 * groupData, extraChildData and linkageRuleExport fields, so a change to one of the two lists must
 * be paired with the matching change to the other.
 */
public class SetModulesDevActivity extends BaseActivity {
    /** 每一行显示如果设备图标个数 */
    private static final int LINE_IFDEV_MAX = 5;
    /** 每一行显示那么设备图标个数 */
    private static final int LINE_THENDEV_MAX = 7;
    /**
     * Image loader that addDevImgs uses to fill the header's device icons from their paths.
     */
    private BitmapUtils bitmapUtil;
    private AnimatedExpandableListView listDev;
    private ListItemAdapter listAdapter;

    /**
     * Flat list of real devices plus one virtual device per slave, rebuilt by getAllDevInfoVirtual
     * and used as the candidate pool for every slot.
     */
    private ArrayList<DevInfo> devList;

    /** 规则模板id */
    private int moduleId;
    /** 规则id */
    private int ruleId;
    /** 是否为新建模板，未新建就为编辑 */
    private boolean isCreate = true;
    /** 临时编辑的规则导出信息 */
    public LinkageRuleExport linkageRuleExport;

    private EditText txvModulesTitle;
    private ImageView imvDelModulesName;

    /**
     * Intent extras read once in getIntentData; null when the activity was started without extras,
     * in which case the field defaults stay in force.
     */
    private Bundle Extras;
    /**
     * One entry per list group, in this order: a description header, one group per trigger slot, a
     * second description header, one group per executive slot, and a final complete group.
     */
    private ArrayList<SupprotDev> groupData;
    /**
     * Children for each group, index-aligned with groupData. Description and complete groups hold
     * null, and slot groups hold device rows followed by config rows.
     */
    private ArrayList<ArrayList<ChildInfo>> extraChildData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data must be read before refreshUI, because getModulesData uses isCreate,
        // moduleId and ruleId to choose between the template and the stored rule.
        getIntentData();
        bitmapUtil = BitmapUtils.getInstance(this);
        // The lists are created once here and only cleared afterwards, so the adapter and the
        // click listeners keep referring to the same instances.
        groupData = new ArrayList<SupprotDev>();
        extraChildData = new ArrayList<ArrayList<ChildInfo>>();
        setContentView(R.layout.page_set_modules_dev_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.dev_select));
        // refreshUI relies on listDev already being bound by initSubView, since it adds headers to
        // it and sets its adapter.
        refreshUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void getIntentData() {
        // Missing keys fall back to 0 for both ids and true for isCreate, so a bare intent is
        // treated as creating a rule from template 0.
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            moduleId = Extras.getInt("moduleId", 0);
            ruleId = Extras.getInt("ruleId", 0);
            isCreate = Extras.getBoolean("isCreate", true);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
        // The title-bar complete button and the complete group at the bottom of the list both end
        // in finishSetModules.
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            public void onClick(View v) {
                finishSetModules();
            }
        });
    }

    private void refreshUI() {
        // Group data must be built first. It loads linkageRuleExport, which the header views below
        // read, and it finishes the activity when no rule is available, in which case no headers
        // are added.
        refreshGroupData();
        if (linkageRuleExport != null) {
            // Headers are added before initListView sets the adapter, as ListView requires on
            // older platform versions; the rule overview comes first, then the editable name.
            listDev.addHeaderView(getHeaderView());
            listDev.addHeaderView(getModulesNameView());
        }
        initListView();
        if (listAdapter != null) {
            // Every group starts expanded. Clicking a group header does not toggle it, because
            // initListView's group click listener consumes the event.
            for (int i = 0; i < groupData.size(); i++) {
                listDev.expandGroup(i);
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void initListView() {
        listAdapter = new ListItemAdapter();
        listDev.setAdapter(listAdapter);
        listDev.setDivider(null);
        listDev.setGroupIndicator(null);
        // Returning true swallows the default expand and collapse on group click; slot groups
        // instead toggle through their bar, with animation, in getGroupView.
        listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void finishSetModules() {
        // Returns silently if the rule or either side is missing. This also covers a rule that
        // failed to load, since txvModulesTitle exists only when the headers were built.
        if (linkageRuleExport == null || linkageRuleExport.triggers == null || linkageRuleExport.executives == null) {
            return;
        }
        // Counts selected serial numbers across all trigger slots. With slots holding 0 and 2
        // devices the total is 2 and the check passes; if every slot is empty, the prompt to
        // select a trigger device is shown.
        int devSize = 0;
        for (LinkageTriggerExport triggers : linkageRuleExport.triggers) {
            if (triggers != null && triggers.sns != null) {
                devSize += triggers.sns.size();
            }
        }
        if (devSize <= 0) {
            AlertToast.showAlert(this, getString(R.string.ple_select_if_dev));
            return;
        }
        // The same count is repeated for the executive side, which must also hold at least one
        // selected device.
        devSize = 0;
        for (LinkageTriggerExport executives : linkageRuleExport.executives) {
            if (executives != null && executives.sns != null) {
                devSize += executives.sns.size();
            }
        }
        if (devSize <= 0) {
            AlertToast.showAlert(this, getString(R.string.ple_select_then_dev));
            return;
        }

        // The name is read from the header's EditText only at save time, so typing there does not
        // touch the rule before this point.
        linkageRuleExport.name = txvModulesTitle.getText().toString();

        // The rule object, whose sns lists the selection handlers changed in place, is handed over
        // before the screen closes.
        LinkageManager.getInstance().communityRuleSet(linkageRuleExport);
        finish();
    }

    /**
     * Rebuilds both parallel lists from scratch, and each append to groupData is matched by
     * exactly one append to extraChildData.
     */
    private void refreshGroupData() {
        groupData.clear();
        extraChildData.clear();
        // devList must be filled before the slots are built, since getDevAndConfigDate matches
        // each slot against it.
        getAllDevInfoVirtual();
        try {
            // A failure while loading the rule is only logged. linkageRuleExport stays null, so
            // the check below closes the screen with a toast.
            getModulesData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (linkageRuleExport == null) {
            Log.Activity.e("getModulesData   linkageRuleExport = " + linkageRuleExport);
            AlertToast.showAlert(this, getString(R.string.link_data_null));
            finish();
            return;
        }

        String[] moduleDesc = null;
        if (linkageRuleExport.desc != null) {
            // The description is split on a separator string from resources, which String.split
            // treats as a regular expression. The first part titles the trigger section and the
            // second the executive section, and each falls back to a resource string when missing.
            moduleDesc = linkageRuleExport.desc.split(getString(R.string.module_des_split));
        }

        if (linkageRuleExport.triggers != null) {
            SupprotDev supprotDev = new SupprotDev();
            // Description groups have no children, hence the null child entry.
            supprotDev.uiId = ViewHolder.GroupType.GROUP_TYPE_DESC.ordinal();
            if (moduleDesc != null && moduleDesc.length > 0) {
                supprotDev.title = moduleDesc[0];
            } else {
                supprotDev.title = getString(R.string.module_des_if);
            }
            groupData.add(supprotDev);
            extraChildData.add(null);
            getDevAndConfigDate(linkageRuleExport.triggers, true);
        }

        if (linkageRuleExport.executives != null) {
            SupprotDev supprotDev = new SupprotDev();
            supprotDev.uiId = ViewHolder.GroupType.GROUP_TYPE_DESC.ordinal();
            if (moduleDesc != null && moduleDesc.length > 1) {
                supprotDev.title = moduleDesc[1];
            } else {
                supprotDev.title = getString(R.string.module_des_then);
            }
            groupData.add(supprotDev);
            extraChildData.add(null);
            getDevAndConfigDate(linkageRuleExport.executives, false);
        }

        // The complete group is always last and, like description groups, has no children.
        SupprotDev supprotDev = new SupprotDev();
        supprotDev.uiId = ViewHolder.GroupType.GROUP_TYPE_COMPLETE.ordinal();
        supprotDev.title = getString(R.string.common_complete);
        groupData.add(supprotDev);
        extraChildData.add(null);
    }

    /**
     * Turns each non-null slot into a device group with its child list. Trigger slots offer only
     * devices that pass getSupportLinkDev, while executive slots offer every device of the
     * matching type. Null slots are skipped without adding a group.
     */
    private void getDevAndConfigDate(ArrayList<LinkageTriggerExport> triggers, boolean isTtiggerDev) {
        SupprotDev supprotDev;
        for (int i = 0; i < triggers.size(); i++) {
            supprotDev = new SupprotDev();
            supprotDev.uiId = ViewHolder.GroupType.GROUP_TYPE_DEV.ordinal();
            supprotDev.linExport = triggers.get(i);
            if (supprotDev.linExport != null) {
                // The first ext type chooses the group icon. With none listed, as getAllDevByType
                // allows, ANY_EXTTYPE asks for the sub type's catch-all entry, else 0 (no icon).
                supprotDev.devImgId = (ShareData.getDevTypeCallback()).getDevIcon(
                        supprotDev.linExport.subType, supprotDev.linExport.extType != null && supprotDev.linExport.extType.size() > 0
                                ? supprotDev.linExport.extType.get(0) : WuDev.ANY_EXTTYPE);
                supprotDev.title = triggers.get(i).device;
                // 新加入分组的位置
                int groupPosition = extraChildData.size();
                // Both lists grew in step, so extraChildData.size() before this add equals the new
                // group's index in groupData, and groupPosition addresses the same slot in both.
                groupData.add(supprotDev);
                if (isTtiggerDev) {
                    extraChildData.add(getSupportLinkDev(groupData.get(groupPosition).linExport, devList));
                } else {
                    extraChildData.add(getAllDevByType(groupData.get(groupPosition).linExport, devList));
                }
                // devCount is taken before config rows are appended, so it counts device rows
                // only; setViewHolderDev uses it to hide the divider under the last device.
                supprotDev.devCount = extraChildData.get(extraChildData.size() - 1).size();
                // When creating, the slot's selection is reset to just the first candidate device:
                // its row is marked selected and its sn becomes the only entry in a new sns list.
                // With no candidates, sns is left untouched.
                if (isCreate && extraChildData.get(groupPosition).size() > 0) {
                    groupData.get(groupPosition).linExport.sns = new ArrayList<Long>();
                    extraChildData.get(groupPosition).get(0).isSelect = true;
                    groupData.get(groupPosition).linExport.sns.add(extraChildData.get(groupPosition).get(0).devInfo.sn);
                }
                // Each config of the slot becomes an extra child row after the devices; a config
                // that is not a UserConfigExport makes the cast throw ClassCastException.
                if (supprotDev.linExport.configs != null && supprotDev.linExport.configs.size() > 0) {
                    for (BaseConfigExport configExport : supprotDev.linExport.configs) {
                        ChildInfo childInfo = new ChildInfo();
                        childInfo.msg = (UserConfigExport) configExport;
                        extraChildData.get(groupPosition).add(childInfo);
                    }
                }
            }
        }
    }

    /**
     * Builds devList with each device immediately followed by one virtual device for each of its
     * slaves, taken from the first num_slave entries of objs. A null result from UserManager
     * leaves the list empty.
     */
    private void getAllDevInfoVirtual() {
        devList = new ArrayList<DevInfo>();
        ArrayList<DevInfo> devs = UserManager.getAllDevInfo(false);
        if (devs != null) {
            for (DevInfo dev : devs) {
                devList.add(dev);
                // 将dev的所有子设备也虚拟出来
                for (int i = 0; i < dev.num_slave; i++) {
                    Slave slave = (Slave) dev.objs[i];
                    devList.add(dev.buildRFSlaveVirtualLkDev(slave));
                }
            }
        }
    }

    /**
     * 获取所有支持联动的设备
     *
     * @param linExport
     * @param devList
     * @return
     */
    private ArrayList<ChildInfo> getSupportLinkDev(LinkageTriggerExport linExport, List<DevInfo> devList) {
        ArrayList<ChildInfo> tDevs = new ArrayList<ChildInfo>();
        // Starts from the type matches of getAllDevByType. Slave entries are kept as they are, and
        // non-slave devices are kept only if they are online and report both flags, either on the
        // device itself or on its com_udp_info; rows without devInfo are dropped.
        ArrayList<ChildInfo> allDevs = getAllDevByType(linExport, devList);
        for (ChildInfo childInfo : allDevs) {
            if (childInfo.devInfo != null
                    && !childInfo.devInfo.is_slave
                    && childInfo.devInfo.is_online
                    && ((childInfo.devInfo.has_recv_flag_pkt && childInfo.devInfo.is_support_la)
                    || (childInfo.devInfo.com_udp_info != null
                    && childInfo.devInfo.com_udp_info.has_recv_flag_pkt && childInfo.devInfo.com_udp_info.is_support_la))) {
                tDevs.add(childInfo);
            } else if (childInfo.devInfo != null && childInfo.devInfo.is_slave) {
                tDevs.add(childInfo);
            }
        }
        return tDevs;
    }

    /**
     * Lists each device in devList whose sub_type equals the slot's subType and, when the slot
     * lists ext types, whose ext_type is one of them. Each row is pre-marked selected if its sn
     * already appears in sns. A null slot yields an empty list.
     */
    private ArrayList<ChildInfo> getAllDevByType(LinkageTriggerExport linExport, List<DevInfo> devList) {
        ArrayList<ChildInfo> tDevs = new ArrayList<ChildInfo>();
        for (DevInfo dev : devList) {
            if (linExport != null && dev.sub_type == linExport.subType) {
                if (linExport.extType != null && linExport.extType.size() > 0) {
                    // A device is added once per matching ext type entry, so a type listed twice
                    // yields two rows for the same device.
                    for (int e_type : linExport.extType) {
                        if (dev.ext_type == e_type) {
                            // 子设备状态为0或1时不显示
                            if (dev.is_slave
                                    && !(dev.is_slave && dev.obj_status != 0
                                    && dev.obj_status != 1)) {
                                // Only slave rows reach this skip; non-slave devices always pass.
                                // The no-ext-type branch below applies no status filter at all.
                                continue;
                            }
                            ChildInfo childInfo = new ChildInfo();
                            childInfo.devInfo = dev;
                            // The scan stops at the first matching sn; a null or empty sns leaves
                            // the row unselected.
                            if (linExport.sns != null && linExport.sns.size() > 0) {
                                for (long sn : linExport.sns) {
                                    if (sn == dev.sn) {
                                        childInfo.isSelect = true;
                                        break;
                                    }
                                }
                            }
                            tDevs.add(childInfo);
                        }
                    }
                } else {
                    // With no ext types listed, any device of the sub type qualifies.
                    ChildInfo childInfo = new ChildInfo();
                    childInfo.devInfo = dev;
                    if (linExport.sns != null && linExport.sns.size() > 0) {
                        for (long sn : linExport.sns) {
                            if (sn == dev.sn) {
                                childInfo.isSelect = true;
                                break;
                            }
                        }
                    }
                    tDevs.add(childInfo);
                }
            }
        }
        return tDevs;
    }

    /**
     * Sets linkageRuleExport to a blank rule from template moduleId when creating, otherwise to
     * the stored rule ruleId, so edits made here leave the stored rule alone until
     * finishSetModules submits it.
     */
    private void getModulesData() {
        if (isCreate) {
            linkageRuleExport = LinkageManager.getInstance().generateEmptyRule(moduleId);
        } else {
            // 进入规则编辑页面后，复制一份来编辑
            linkageRuleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
        }
    }

    /**
     * Builds the rule overview header: the description at 14sp on a bar tinted with main_color,
     * trigger icons in linTop1 and executive icons in linTop2, each laid out by setImgShow.
     */
    private View getHeaderView() {
        View convertView = LayoutInflater.from(this).inflate(R.layout.module_header_view, listDev, false);

        LinearLayout lin_bar = (LinearLayout) convertView.findViewById(R.id.lin_bar);
        LinearLayout linTop1 = (LinearLayout) convertView.findViewById(R.id.linTop1);
        LinearLayout linTop2 = (LinearLayout) convertView.findViewById(R.id.linTop2);
        TextView txtDesp = (TextView) convertView.findViewById(R.id.centertxt_module_des);

        if (linkageRuleExport != null) {
            lin_bar.setBackgroundColor(main_color);
            if (linkageRuleExport.desc != null) {
                txtDesp.setText(linkageRuleExport.desc);
            } else {
                txtDesp.setText("");
            }
            txtDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            setImgShow(linTop1, LinkageModuleExport.DEV_IFDEV, linkageRuleExport);
            setImgShow(linTop2, LinkageModuleExport.DEV_THENDEV, linkageRuleExport);
        }
        return convertView;
    }

    /**
     * Builds the name editor and keeps its EditText in txvModulesTitle, which finishSetModules
     * reads when saving; the delete icon only clears the text.
     */
    private View getModulesNameView() {
        View view = LayoutInflater.from(this).inflate(R.layout.modules_name_layout, listDev, false);
        txvModulesTitle = (EditText) view.findViewById(R.id.txv_title);
        imvDelModulesName = (ImageView) view.findViewById(R.id.imv_del);

        if (linkageRuleExport.name != null) {
            txvModulesTitle.setText(linkageRuleExport.name);
        } else {
            txvModulesTitle.setText("");
        }

        imvDelModulesName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txvModulesTitle.setText("");
            }
        });

        return view;
    }

    /**
     * Binds one device row: divider visibility, title, selection icon, and a click handler that
     * toggles the row and writes the change into the slot's sns. A null holder or row, or a group
     * position outside groupData, leaves the view unbound.
     */
    private void setViewHolderDev(final ViewHolderDevDecs commViewHolder, final ChildInfo childInfo,
                                  final int groupPosition, final int childPosition) {
        if (commViewHolder == null || childInfo == null || groupData == null || groupData.size() < groupPosition + 1
                || groupData.get(groupPosition) == null) {
            return;
        }

        // The divider under the last device row is hidden. With devCount 3 that is childPosition
        // 2, and config rows after it (positions 3 and up) keep their dividers.
        if (childPosition == groupData.get(groupPosition).devCount - 1) {
            commViewHolder.viewBottom.setVisibility(View.GONE);
        } else {
            commViewHolder.viewBottom.setVisibility(View.VISIBLE);
        }
        if (null != childInfo.devInfo) {
            WuDev wuDev;
            SpannableStringBuilder devNickname = null;
            // The title comes from this device's type class together with its user entry; if no
            // type class or title is found, the row keeps whatever text it had.
            if ((wuDev = ShareData.getDevTypeCallback().getDevTypeClass(childInfo.devInfo)) != null) {
                UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(childInfo.devInfo.sn);
                devNickname = wuDev.getDevListItemTitle(getBaseContext(), childInfo.devInfo, userInfo);
            }
            if (devNickname != null) {
                commViewHolder.txvTitle.setText(devNickname);
            }
        }
        if (childInfo.isSelect) {
            commViewHolder.viewSelect.setImageResource(R.drawable.img_group_dev_select);
        } else {
            commViewHolder.viewSelect.setImageResource(R.drawable.img_group_dev_unselect);
        }
        // The listener captures this row's ChildInfo and positions, so each rebind replaces it
        // with one matching the current data.
        commViewHolder.bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childInfo.isSelect = !childInfo.isSelect;
                if (childInfo.isSelect) {
                    commViewHolder.viewSelect.setImageResource(R.drawable.img_group_dev_select);
                } else {
                    commViewHolder.viewSelect.setImageResource(R.drawable.img_group_dev_unselect);
                }

                // 如果是单选
                if (groupData.get(groupPosition).linExport != null
                        && groupData.get(groupPosition).linExport.selectType == LinkageTriggerExport.SELECT_SINGLE) {
                    // Single selection: sns is rebuilt to hold at most the clicked device, and
                    // every other row of the group is cleared. Deselecting the chosen row leaves
                    // sns empty.
                    groupData.get(groupPosition).linExport.sns = new ArrayList<Long>();
                    if (childInfo.isSelect
                            && extraChildData != null
                            && extraChildData.size() > groupPosition
                            && extraChildData.get(groupPosition) != null) {
                        for (int i = 0; i < extraChildData.get(groupPosition).size(); i++) {
                            if (i != childPosition) {
                                extraChildData.get(groupPosition).get(i).isSelect = false;
                            }
                        }
                        if (childInfo.devInfo != null) {
                            groupData.get(groupPosition).linExport.sns.add(childInfo.devInfo.sn);
                        }
                    }

                } else {
                    // 多选
                    if (groupData.get(groupPosition).linExport.sns == null) {
                        // Multi selection works on the existing sns list, creating it only if the
                        // slot had none.
                        groupData.get(groupPosition).linExport.sns = new ArrayList<Long>();
                    }

                    // Deselecting removes the first matching sn, and the loop breaks right after
                    // the removal so iteration does not continue over the changed list; selecting
                    // appends the sn.
                    if (!childInfo.isSelect) {
                        for (long devSn : groupData.get(groupPosition).linExport.sns) {
                            if (childInfo.devInfo != null && devSn == childInfo.devInfo.sn) {
                                groupData.get(groupPosition).linExport.sns.remove(devSn);
                                break;
                            }
                        }
                    } else {
                        if (childInfo.devInfo != null) {
                            groupData.get(groupPosition).linExport.sns.add(childInfo.devInfo.sn);
                        }
                    }

                    // isAllSelect is true only when every device row of the group is selected.
                    // Config rows, which have no devInfo, do not count, and the select-all button
                    // reads this flag.
                    boolean isAllSelect = true;
                    if (extraChildData != null && extraChildData.size() > groupPosition && extraChildData.get(groupPosition) != null) {
                        for (int i = 0; i < extraChildData.get(groupPosition).size(); i++) {
                            if (extraChildData.get(groupPosition).get(i).devInfo != null && !extraChildData.get(groupPosition).get(i).isSelect) {
                                isAllSelect = false;
                                break;
                            }
                        }
                    }
                    groupData.get(groupPosition).isAllSelect = isAllSelect;
                }
                if (listAdapter != null) {
                    // Refreshing the adapter redraws every row, so rows cleared by single
                    // selection and the group's select-all state show at once.
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Applies results from the colour and time pickers to the config row whose group and child
     * positions came back in the result extras; missing positions read as 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null) {
            Bundle b = data.getExtras();
            int groupPosition = b.getInt("groupPosition");
            int childPosition = b.getInt("childPosition");
            // The result code picks the fields that change: the colour result sets value, and the
            // time result sets setTime, startTime, endTime and week.
            if (resultCode == SelectColorActivy.SELECTCOLOR_ACTIVITY_RESULT) {
                extraChildData.get(groupPosition).get(childPosition).msg.value = b.getInt("value");
            }
            if (resultCode == SetTimeActivity.SETTIME_ACTIVITY_RESULT) {
                extraChildData.get(groupPosition).get(childPosition).msg.setTime = b.getInt("setTime");
                extraChildData.get(groupPosition).get(childPosition).msg.startTime = b.getInt("startTime");
                extraChildData.get(groupPosition).get(childPosition).msg.endTime = b.getInt("endTime");
                extraChildData.get(groupPosition).get(childPosition).msg.week = b.getInt("week");
            }

            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Picks the icon list and sizing for one header row. Trigger icons go in rows of 5 with
     * padding of a quarter of the width, executive icons in rows of 7 with padding of a sixth; a
     * null path list leaves that row empty.
     */
    private void setImgShow(LinearLayout linDevs, int devType, LinkageRuleExport module) {
        if (devType == LinkageModuleExport.DEV_IFDEV && module.triggerImgPath != null) {
            int ifImgWidth = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
            setDevImgs(linDevs, LinkageModuleExport.DEV_IFDEV, LINE_IFDEV_MAX, module.triggerImgPath, ifImgWidth, ifImgWidth / 4);
        } else if (devType == LinkageModuleExport.DEV_THENDEV && module.executiveImgPath != null) {
            int thenImgWidth = LinkageViewByScreenUtils.getModulesStaggItemThenImgWidith();
            setDevImgs(linDevs, LinkageModuleExport.DEV_THENDEV, LINE_THENDEV_MAX, module.executiveImgPath, thenImgWidth, thenImgWidth / 6);
        }
    }

    /**
     * Clears linDevs and lays out the paths in horizontal rows of maxLineCount icons, plus one
     * shorter row for the remainder.
     */
    private void setDevImgs(LinearLayout linDevs, int type, int maxLineCount,
                            ArrayList<String> devsTotalImgPaths, int imgw, int imgPadding) {
        if (devsTotalImgPaths == null) {
            return;
        } else {
            linDevs.removeAllViews();
            int totalSize = devsTotalImgPaths.size(); // 某一类触发设备个数（比如如果任务，就是所有next中设备个数）
            int lines = totalSize / maxLineCount; // 需要多少行（若余数不为0，就加1）
            int leave = totalSize % maxLineCount; // 除完之后，多之剩下的余数，比如如果任务，就是所有next中设备个数%最大显示个数

            // With 12 paths and a maximum of 5, lines is 2 and leave is 2, giving rows of 5, 5 and
            // 2; exactly 10 paths give two full rows and no extra row. Index i * maxLineCount + j
            // never exceeds totalSize - 1.
            for (int i = 0; i < lines; i++) {
                //通过布局方式添加！
                LinearLayout lin = new LinearLayout(this);
                // ModuleDevsImgs only collects this row's paths locally; the images themselves
                // come from addDevImgs.
                ModuleDevsImgs imgs = new ModuleDevsImgs();
                imgs.imgPaths = new ArrayList<String>();
                String path = null;
                for (int j = 0; j < maxLineCount; j++) {
                    path = devsTotalImgPaths.get(i * maxLineCount + j);
                    imgs.imgPaths.add(path);
                    addDevImgs(lin, imgs.imgPaths.get(j), imgw, imgPadding);
                }
                linDevs.addView(lin);
            }
            if (leave > 0) { // 如果余数不为零，继续加一排
                //通过布局方式添加！
                LinearLayout lin = new LinearLayout(this);
                ModuleDevsImgs imgsLeave = new ModuleDevsImgs();
                imgsLeave.imgPaths = new ArrayList<String>();
                String path = null;
                for (int i = 0; i < leave; i++) {
                    path = devsTotalImgPaths.get(lines * maxLineCount + i);
                    imgsLeave.imgPaths.add(path);
                    addDevImgs(lin, imgsLeave.imgPaths.get(i), imgw, imgPadding);
                }
                linDevs.addView(lin);
            }
        }
    }

    /**
     * Appends one fixed-size icon to a row: height imgW and width imgW plus padding on both sides,
     * so an icon 40 wide with padding 10 takes a slot 60 wide. The row's gravity and layout params
     * are set again on every call with the same values.
     */
    private void addDevImgs(LinearLayout lin, String imgPath, int imgW, int imgPadding) {
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        para.height = imgW;
        para.width = imgPadding * 2 + imgW;
        para.gravity = Gravity.CENTER_HORIZONTAL;

        ImageView image = new ImageView(this);
        bitmapUtil.display(image, imgPath);
        image.setLayoutParams(para);
        // The white colour filter tints every icon the same colour over the header bar.
        image.setColorFilter(getResources().getColor(R.color.white));
        lin.setGravity(Gravity.CENTER_HORIZONTAL);
        lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        lin.addView(image);
    }

    /**
     * Adapter over groupData and extraChildData. Group and child view types come from uiId fields,
     * and the holders returned by ViewHolder do the per-type binding.
     */
    class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupData != null ? groupData.size() : 0;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Description and complete groups have a null child list and so report no children.
            List<ChildInfo> child = extraChildData.get(groupPosition);
            return child != null ? child.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return (groupData == null || groupData.size() <= 0) ? null : groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<ChildInfo> childs = extraChildData.get(groupPosition);
            return (childs == null || childs.size() <= 0) ? null : childs.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not rely on them
            // to track rows across changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupType(int groupPosition) {
            super.getGroupType(groupPosition);
            int type = 0;
            if (groupData != null || groupData.size() > groupPosition) {
                type = groupData.get(groupPosition).uiId;
            }
            return type;
        }

        @Override
        public int getGroupTypeCount() {
            super.getGroupTypeCount();
            // The type count is the ordinal of the GROUP_MAX sentinel, so every group uiId must be
            // an ordinal below it.
            return ViewHolder.GroupType.GROUP_MAX.ordinal();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            final SupprotDev groupInfo = groupData.get(groupPosition);
            ViewHolder.GroupType type = ViewHolder.GroupType.values()[getGroupType(groupPosition)];

            // convertView is passed to getGroupViewHolder; when none was supplied, the holder's
            // root becomes the view and is tagged with the holder.
            CommViewHolder commHolder = ViewHolder.getGroupViewHolder(convertView, mInflater, type);
            if (convertView == null) {
                convertView = commHolder.itemRoot;
                convertView.setTag(commHolder);
            }

            commHolder.setViewHolder(groupInfo, SetModulesDevActivity.this, groupPosition, 0);

            // Slot groups show an expand-state icon, toggle with animation from their bar and
            // offer select-all; the complete group's bar saves the rule.
            if (type == ViewHolder.GroupType.GROUP_TYPE_DEV) {
                if (isExpanded) {
                    ((GroupViewHolderDev) commHolder).imvShow.setImageResource(R.drawable.mode_select_expland);
                } else {
                    ((GroupViewHolderDev) commHolder).imvShow.setImageResource(R.drawable.mode_select_colse);
                }

                ((GroupViewHolderDev) commHolder).bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isExpanded is the state when the view was bound, and the bar click moves
                        // away from it.
                        if (isExpanded) {
                            listDev.collapseGroupWithAnimation(groupPosition);
                        } else {
                            listDev.expandGroupWithAnimation(groupPosition);
                        }
                    }
                });

                ((GroupViewHolderDev) commHolder).btnAllSel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Select-all flips the group flag and rebuilds sns from scratch: with the
                        // flag on, it holds every device row's sn; with it off, it is empty.
                        // Config rows take the flag as their isSelect too, but add nothing to sns.
                        groupInfo.isAllSelect = !groupInfo.isAllSelect;
                        groupData.get(groupPosition).linExport.sns = new ArrayList<Long>();
                        for (int i = 0; i < extraChildData.get(groupPosition).size(); i++) {
                            extraChildData.get(groupPosition).get(i).isSelect = groupInfo.isAllSelect;
                            if (groupInfo.isAllSelect && extraChildData.get(groupPosition).get(i).devInfo != null) {
                                groupData.get(groupPosition).linExport.sns.add(extraChildData.get(groupPosition).get(i).devInfo.sn);
                            }
                        }

                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        // A collapsed group is opened so the changed selection is visible.
                        if (!listDev.isGroupExpanded(groupPosition)) {
                            listDev.expandGroupWithAnimation(groupPosition);
                        }

                    }
                });
            } else if (type == ViewHolder.GroupType.GROUP_TYPE_COMPLETE) {
                ((GroupViewHolderComplete) commHolder).bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishSetModules();
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getRealChildType(int groupPosition, int childPosition) {
            super.getRealChildType(groupPosition, childPosition);
            int type = 0;
            // The child view type is the uiId of the row's config. Device rows carry the default
            // UserConfigExport from ChildInfo, so their type is that object's uiId.
            if (extraChildData != null || extraChildData.size() > groupPosition) {
                ArrayList<ChildInfo> childInfos = extraChildData.get(groupPosition);
                if (childInfos != null && childInfos.size() > childPosition) {
                    ChildInfo childInfo = childInfos.get(childPosition);
                    if (childInfo != null && childInfo.msg != null) {
                        type = childInfo.msg.uiId;
                    }
                }
            }
            return type;
        }

        @Override
        public int getRealChildTypeCount() {
            // As with groups, the VIEW_MAX ordinal is the type count, so every child uiId must
            // fall below it.
            return ViewHolder.ViewType.VIEW_MAX.ordinal();
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {

            final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            ChildInfo childInfo = null;
            if (extraChildData != null || extraChildData.size() > groupPosition) {
                ArrayList<ChildInfo> childInfos = extraChildData.get(groupPosition);
                if (childInfos != null && childInfos.size() > childPosition) {
                    childInfo = childInfos.get(childPosition);
                }
            }
            ViewHolder.ViewType type = ViewHolder.ViewType.values()[getRealChildType(groupPosition, childPosition)];

            CommViewHolder commHolder = ViewHolder.getViewHolder(convertView, mInflater, type);
            if (convertView == null) {
                convertView = commHolder.itemRoot;
                convertView.setTag(commHolder);
            }
            // Device rows get their selection binding first; setViewHolder then binds every row
            // with its config object.
            if (type == ViewHolder.ViewType.VIEW_TYPE_DEV) {
                setViewHolderDev((ViewHolderDevDecs) commHolder, childInfo, groupPosition, childPosition);
            }
            commHolder.setViewHolder(childInfo.msg, SetModulesDevActivity.this, groupPosition, childPosition);
            return convertView;
        }
    }

    /**
     * One child row. A device row has devInfo set and keeps the default msg; a config row has no
     * devInfo and msg set to the slot's config.
     */
    private class ChildInfo {
        private DevInfo devInfo;
        /**
         * Selection state mirrors the slot's sns list; row clicks and select-all keep the two in
         * step.
         */
        private boolean isSelect = false;
        private UserConfigExport msg = new UserConfigExport(null);
    }

}
