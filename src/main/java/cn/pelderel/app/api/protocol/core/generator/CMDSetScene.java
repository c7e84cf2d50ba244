/*
 * Builds the write command that stores a scene. The constructor copies the action list and takes
 * an id; createCMD then puts func, id and room id into the params and hands them, along with a
 * scene body from getItemStr, to XmlUtils.xmlGenerator. The body is one scene tag that holds a set
 * tag for each device action and a wait tag for each delay action.
 */
package cn.pelderel.app.api.protocol.core.generator;

import cn.pelderel.app.api.DBClient;
import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.XmlUtils;
import cn.pelderel.app.dao.DaoSession;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CMDSetScene extends AbstractBaseGenerator{
	private final static String FORMAT_DEVICE = "<set deviceid=\"%1$d\" funid=\"0\" value=\"%2$d\" script=\"\"/>";
	private final static String FORMAT_EVENT = "<import event=\"%1d\"/>";
	private final static String FORMAT_WAIT = "<wait time=\"%1d\"/>";



	private final static CMDType FUNC = CMDType.SetScene;
	private final static OperaterType oType = OperaterType.WRITE;

	private LinkedList<Action> itemlist;
	private District district;
	private String scenename;
	private String iconName;
	private DaoSession daoSession;
	private Long id;

	public CMDSetScene() {
	}

	/**
	 * A null argument leaves its field null, but createCMD reads the district's id, so a district
	 * must be given. The id is fetched here once per instance, so the params and the scene tag
	 * carry the same value.
	 */
	public CMDSetScene(DaoSession dsession, String name,String iconName, District dis,List<Action> items) {
		if(items!=null){
			itemlist = new LinkedList<Action>();
			itemlist.addAll(items);
		}
		if(dis!=null){
			this.district = dis;
		}
		if (name != null)
			this.scenename = name;
		if(iconName!=null){
			this.iconName=iconName;
		}
		
		this.daoSession = dsession;
		id = DBClient.getNextId(daoSession, "PATTERN");
	}


	@Override
	public String createCMD() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("func", FUNC.getStrVal());
		params.put("id", id);
		params.put("roomid", district.getId());
		String result = getItemStr();
		return XmlUtils.xmlGenerator(oType, params, result);
	}

	private String getItemStr() {
		if(itemlist==null||itemlist.size()==0){
			return "";
		}
		String head = "<scene id=\"" + id + "\" name=\""
				+ StringUtils.str2HexStr(scenename) + "\"  image=\"" + iconName + "\"  roomid=\""
				+ district.getId() + "\"  enable=\"false\">";

		StringBuilder sb = new StringBuilder(head);
		// This loop drains the copied list, so a second createCMD call finds it empty and produces
		// no scene body. Type 0 with device 12 and value 1 appends <set deviceid="12" funid="0"
		// value="1" script=""/>; type 1 with value 500 appends <wait time="500"/>; other types are
		// skipped.
		while(!itemlist.isEmpty()){
			Action ac = itemlist.removeFirst();
			if(ac.getType()==0){
				sb.append(String.format(FORMAT_DEVICE,ac.getDeviceId(),ac.getValue()));
			}else if(ac.getType()==1){
				sb.append(String.format(FORMAT_WAIT, ac.getValue()));
			}
		}
		sb.append("</scene>");
		return sb.toString();
	}

}
