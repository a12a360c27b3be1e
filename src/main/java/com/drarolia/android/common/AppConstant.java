package com.drarolia.android.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppConstant {

	/**
	 * Code -> label tables for the profile pickers and the province/city/area wheels. Every map is a
	 * LinkedHashMap: the pickers list entries in iteration order, and Waiter.buildNeedList turns each
	 * entry into "code_label", so no label may contain "_".
	 */
	public static class Profile {

		/**
		 * {provinceId, cityId} rows; cityId -1 stands for a whole municipality, whose districts then
		 * all appear (ToolsActivity). One row per province, since each row adds its province to the
		 * province wheel.
		 */
		public static Integer[][] hotCity = {
			{ 8, -1 },
			{ 0, -1 },
			{ 1, -1 },
			{ 21, -1 },
			{ 9, 0 },
			{ 10, 0 },
			{ 18, 0 },
			{ 22, 0 }
		};

		/**
		 * Province ids 0-33. 0 北京, 1 天津, 8 上海 and 21 重庆 are the municipalities (Waiter.isMunicipality);
		 * 8, 9 and 10 are 江浙沪 (InvoiceSetDialog).
		 */
		public static Map<Integer, String> provinces = new LinkedHashMap<Integer, String>();

		/**
		 * provinceId -> (cityId -> name). City ids start at 0 in every province, since picking a
		 * province preselects city 0 (UserProfileEditActivity, JoinMemberActivity). For a municipality the
		 * city level holds its districts; city id -1 is never a key, it means "the whole province".
		 */
		public static Map<Integer, Map<Integer, String>> citys = new LinkedHashMap<Integer, Map<Integer, String>>();

		/**
		 * "provinceId_cityId" -> (areaId -> name), for example "9_0" holds the districts of 南京. Area
		 * ids start at 0. Only some cities have an area table; a missing one leaves the area wheel empty.
		 */
		public static Map<String, Map<Integer, String>> areas = new LinkedHashMap<String, Map<Integer, String>>();

		// 0 男, 1 女 (FollowFriendListAdapter: a missing gender or 0 shows the male icon, 1 the female one).
		public static Map<Integer, String> genders = new LinkedHashMap<Integer, String>();
		// Monthly income bands in yuan.
		public static Map<Integer, String> incomes = new LinkedHashMap<Integer, String>();
		// Code 0 means not set (JoinMemberActivity rejects it), so real codes start at 1.
		public static Map<Integer, String> professions = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> positions = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> educations = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> maritalStatus = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> haveChildren = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> haveHouse = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> haveCar = new LinkedHashMap<Integer, String>();
		public static Map<Integer, String> havePet = new LinkedHashMap<Integer, String>();

		static {
			provinces.put(0, "北京");
			provinces.put(1, "天津");
			provinces.put(2, "河北");
			provinces.put(3, "山西");
			provinces.put(4, "内蒙古");
			provinces.put(5, "辽宁");
			provinces.put(6, "吉林");
			provinces.put(7, "黑龙江");
			provinces.put(8, "上海");
			provinces.put(9, "江苏");
			provinces.put(10, "浙江");
			provinces.put(11, "安徽");
			provinces.put(12, "福建");
			provinces.put(13, "江西");
			provinces.put(14, "山东");
			provinces.put(15, "河南");
			provinces.put(16, "湖北");
			provinces.put(17, "湖南");
			provinces.put(18, "广东");
			provinces.put(19, "广西");
			provinces.put(20, "海南");
			provinces.put(21, "重庆");
			provinces.put(22, "四川");
			provinces.put(23, "贵州");
			provinces.put(24, "云南");
			provinces.put(25, "西藏");
			provinces.put(26, "陕西");
			provinces.put(27, "甘肃");
			provinces.put(28, "青海");
			provinces.put(29, "宁夏");
			provinces.put(30, "新疆");
			provinces.put(31, "台湾");
			provinces.put(32, "香港");
			provinces.put(33, "澳门");

			citys.put(0, nameMap(new String[] { "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区" }));
			citys.put(1, nameMap(new String[] { "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区" }));
			citys.put(2, nameMap(new String[] { "石家庄", "唐山", "保定" }));
			citys.put(3, nameMap(new String[] { "太原", "大同" }));
			citys.put(4, nameMap(new String[] { "呼和浩特", "包头" }));
			citys.put(5, nameMap(new String[] { "沈阳", "大连" }));
			citys.put(6, nameMap(new String[] { "长春", "吉林" }));
			citys.put(7, nameMap(new String[] { "哈尔滨", "大庆" }));
			citys.put(8, nameMap(new String[] { "黄浦区", "徐汇区", "长宁区", "静安区", "普陀区", "虹口区", "杨浦区", "浦东新区" }));
			citys.put(9, nameMap(new String[] { "南京", "苏州", "无锡", "常州", "南通", "扬州" }));
			citys.put(10, nameMap(new String[] { "杭州", "宁波", "温州", "绍兴", "嘉兴" }));
			citys.put(11, nameMap(new String[] { "合肥", "芜湖" }));
			citys.put(12, nameMap(new String[] { "福州", "厦门", "泉州" }));
			citys.put(13, nameMap(new String[] { "南昌", "九江" }));
			citys.put(14, nameMap(new String[] { "济南", "青岛", "烟台" }));
			citys.put(15, nameMap(new String[] { "郑州", "洛阳" }));
			citys.put(16, nameMap(new String[] { "武汉", "宜昌" }));
			citys.put(17, nameMap(new String[] { "长沙", "株洲" }));
			citys.put(18, nameMap(new String[] { "广州", "深圳", "珠海", "佛山", "东莞" }));
			citys.put(19, nameMap(new String[] { "南宁", "桂林" }));
			citys.put(20, nameMap(new String[] { "海口", "三亚" }));
			citys.put(21, nameMap(new String[] { "渝中区", "江北区", "南岸区", "沙坪坝区", "九龙坡区", "渝北区" }));
			citys.put(22, nameMap(new String[] { "成都", "绵阳" }));
			citys.put(23, nameMap(new String[] { "贵阳", "遵义" }));
			citys.put(24, nameMap(new String[] { "昆明", "大理" }));
			citys.put(25, nameMap(new String[] { "拉萨" }));
			citys.put(26, nameMap(new String[] { "西安", "宝鸡" }));
			citys.put(27, nameMap(new String[] { "兰州" }));
			citys.put(28, nameMap(new String[] { "西宁" }));
			citys.put(29, nameMap(new String[] { "银川" }));
			citys.put(30, nameMap(new String[] { "乌鲁木齐" }));
			citys.put(31, nameMap(new String[] { "台北", "高雄", "台中" }));
			citys.put(32, nameMap(new String[] { "香港岛", "九龙", "新界" }));
			citys.put(33, nameMap(new String[] { "澳门半岛", "氹仔", "路环" }));

			areas.put("0_0", nameMap(new String[] { "东华门街道", "景山街道", "交道口街道", "安定门街道", "东四街道", "建国门街道" }));
			areas.put("0_3", nameMap(new String[] { "中关村街道", "海淀街道", "学院路街道", "万寿路街道", "紫竹院街道" }));
			areas.put("1_0", nameMap(new String[] { "劝业场街道", "小白楼街道", "五大道街道", "南营门街道", "南市街道", "新兴街道" }));
			areas.put("8_0", nameMap(new String[] { "南京东路街道", "外滩街道", "豫园街道", "老西门街道", "淮海中路街道", "打浦桥街道" }));
			areas.put("8_1", nameMap(new String[] { "徐家汇街道", "天平路街道", "湖南路街道", "田林街道", "漕河泾街道", "龙华街道" }));
			areas.put("21_0", nameMap(new String[] { "解放碑街道", "朝天门街道", "七星岗街道", "大坪街道" }));
			areas.put("9_0", nameMap(new String[] { "玄武区", "秦淮区", "建邺区", "鼓楼区", "栖霞区", "雨花台区" }));
			areas.put("9_1", nameMap(new String[] { "姑苏区", "虎丘区", "吴中区", "相城区", "吴江区" }));
			areas.put("10_0", nameMap(new String[] { "上城区", "拱墅区", "西湖区", "滨江区", "萧山区", "余杭区" }));
			areas.put("10_1", nameMap(new String[] { "海曙区", "江北区", "北仑区", "镇海区", "鄞州区" }));
			areas.put("18_0", nameMap(new String[] { "越秀区", "海珠区", "荔湾区", "天河区", "白云区", "番禺区" }));
			areas.put("18_1", nameMap(new String[] { "福田区", "罗湖区", "南山区", "宝安区", "龙岗区" }));

			genders.put(0, "男");
			genders.put(1, "女");
			incomes.put(1, "2000元以下");
			incomes.put(2, "2000-4000元");
			incomes.put(3, "4000-6000元");
			incomes.put(4, "6000-10000元");
			incomes.put(5, "10000-20000元");
			incomes.put(6, "20000元以上");
			professions.put(1, "学生");
			professions.put(2, "IT/互联网");
			professions.put(3, "金融");
			professions.put(4, "教育");
			professions.put(5, "医疗");
			professions.put(6, "政府机关/事业单位");
			professions.put(7, "制造业");
			professions.put(8, "服务业");
			professions.put(9, "自由职业");
			professions.put(10, "其他");
			positions.put(1, "普通员工");
			positions.put(2, "基层管理");
			positions.put(3, "中层管理");
			positions.put(4, "高层管理");
			positions.put(5, "企业主");
			educations.put(1, "高中及以下");
			educations.put(2, "大专");
			educations.put(3, "本科");
			educations.put(4, "硕士");
			educations.put(5, "博士及以上");
			maritalStatus.put(0, "未婚");
			maritalStatus.put(1, "已婚");
			haveChildren.put(0, "无子女");
			haveChildren.put(1, "有子女");
			haveHouse.put(0, "无房产");
			haveHouse.put(1, "有房产");
			haveCar.put(0, "无车");
			haveCar.put(1, "有车");
			havePet.put(0, "无宠物");
			havePet.put(1, "有宠物");
		}

		/**
		 * Names keyed by their position, starting at 0.
		 */
		private static Map<Integer, String> nameMap(String[] names) {
			Map<Integer, String> map = new LinkedHashMap<Integer, String>();
			for (int i = 0; i < names.length; i++) {
				map.put(i, names[i]);
			}
			return map;
		}
	}
}
