/*
 * Holds the fixed protocol values for the client: server endpoints as host strings and int ports,
 * plus command codes written as decimal strings. ModemThread.run reads SERVER_HOST and SERVER_PORT
 * for its first connection, and the code constants name requests and the replies that answer them.
 * Requests use the 3000, 5000 and 7000 ranges, and replies use the 4000, 6000 and 8000 ranges.
 * Each reply is an OK and FAIL pair in which OK is even and FAIL is one higher. Every member is a
 * public static final field set from a literal, so the Java compiler inlines each value into the
 * classes that use it, and those classes must be recompiled after any change.
 */
package com.dranoro.arctictern.socket;

/**
 * Has only static constants, so code reads them through the class name and never needs an
 * instance.
 */
public class ProtocolConst {
    public final static String SMS_SERVER_HOST = "reg1.server.example";
    public final static int SMS_SERVER_PORT = 7001;
    /**
     * ModemThread.run passes this pair to setServerHostPort before its first connect. A later
     * Command can move the connection to its own host and port, so this is only the starting
     * endpoint. connect skips the attempt unless the host is non-null and the port is above zero.
     */
    public final static String SERVER_HOST = "reg1.server.example";
    public final static int SERVER_PORT = 5000;
    public final static int IMAGE_SERVER_PORT = 5100;
    /**
     * ID　请求命令集
     */
    public final static String ID_LIST_DEVICE = "3002";  // 机器设备列表
    /**
     * Codes in this block are not in numeric order, for example 3004 comes before 3000, and 7005
     * sits among them further down. Check the whole class for a free value before adding a code,
     * because the compiler does not catch two constants that share one string.
     */
    public final static String ID_UPDATE_DEVICE_STATE = "3004"; // 更新机器设备状态（上下线状态）
    public final static String ID_ADD_DEVICE = "3000"; // 添加机器设备
    public final static String ID_LIST_DEVICE_DETAIL = "3003"; // 获取机器详情
    public final static String ID_DELETE_DEVICE = "3001";// 删除设备
    public final static String ID_ADD_DEVICE_TIMER = "3007";// 添加机器设备定时器
    public final static String ID_UPDATE_DEVICE_TIMER = "3008"; // 更新机器设备定时器
    public final static String ID_DELETE_DEVICE_TIMER = "3009"; // 删除机器设备定时器
    public final static String ID_LIST_DEVICE_TIMER = "3005";// 获取机器定时器列表
    public final static String ID_LIST_DEVICE_DELAY = "3006";// 获取机器设备延时器列表
    public final static String ID_ADD_DEVICE_DELAY = "3010";// 添加机器设备延时器
    public final static String ID_UPDATE_DEVICE_DELAY = "3011";// 更新机器设备延时器
    public final static String ID_DELETE_DEVICE_DELAY = "3012";// 删除机器设备延时器
    public final static String ID_ENABLE_DEVICE_TIMER = "3013";// 启用禁用机器设备定时器
    public final static String ID_ENABLE_DEVICE_DELAY = "3014";// 启用禁用机器设备延时器
    public final static String ID_UPDATE_DEVICE_NAME = "3015";// 更新机器设备名称
    public final static String ID_UPDATE_DEVICE_SETTING = "3016";// 更新机器设备设置
    /**
     * Answered by LIST_DEVICE_OPERATION_LOG_OK 4038 and _FAIL 4039. This is where the reply
     * numbering moves up by two (see NOTIFY_DEVICE_STATUS).
     */
    public final static String ID_LIST_DEVICE_OPERATION_LOG = "3018";
    public final static String LIST_DI_DATA = "3019";
    public final static String USER_RULE = "3020";
    public final static String ID_SMS_MESSAGE_LIST = "3021"; // sms message list
    public final static String ID_SMS_MESSAGE_UPDATE = "3022";
    public final static String LIST_AI_DATA = "3023";
    public final static String ID_UPDATE_DEVICE_PASSWORD = "3024"; // 更新机器设备密码
    public final static String ID_UPDATE_DEVICE_PROPERTY = "3025"; // 更新机器设备附属信息
    public final static String ID_UPDATE_DEVICE_LOCATION = "3026";// 更新机器位置信息
    public final static String ID_LIST_EVENT_LOG = "3027"; //获取机器事件日志
    public final static String ID_DEVICE_VALUE= "3028"; // 获取机器当前设备值
    public final static String ID_LIST_ENERGY_DATA= "3029"; // 获取机器设备能源原始数据
    public final static String ID_LIST_INTEGRAL_PVALUE_DATA= "3030";
    public final static String ID_LIST_INTEGRAL_SUM_VALUE_DATA= "3031";
    public final static String ID_DEVICE_ALARM_LOG= "3032"; //获取机器警报日志
    public final static String ID_DEVICE_ACTION_LOG= "3033"; //获取机器(已经处理)的警报日志
    public final static String ID_LIST_CATEGORY= "3034"; //获取类别列表
    /**
     * Answered by STOP_DEVICE_INSTANCE_ADMIN_OK 8010 and _FAIL 8011 in the 8000 block, although it
     * is declared here among the 3000 requests.
     */
    public final static String ID_STOP_DEVICE_INSTANCE_ADMIN = "7005"; //Administrator Stop Running Device Instance
    public final static String ID_LIST_OBJECT_IN_CATEGORY= "3035"; //获取类别列表的对象
    public final static String ID_WRITE_IO= "3036"; //远程写IO对象
    public final static String ID_READ_IO= "3037"; //远程读IO的对象
    /**
     * ID_RESPONSE　返回命令集
     */
    // device info area
    public final static String LIST_DEVICE_OK = "4004";
    /**
     * Device replies pair with device requests through their names. For requests 3000 to 3016 the
     * OK code is 4000 + 2 × (request − 3000), and FAIL is that plus one. Worked example:
     * ID_LIST_DEVICE 3002 gives 4000 + 2 × 2 = 4004 for LIST_DEVICE_OK and 4005 for this FAIL
     * code.
     */
    public final static String LIST_DEVICE_FAIL = "4005";
    public final static String UPDATE_DEVICE_STATE_OK = "4008";
    public final static String UPDATE_DEVICE_STATE_FAIL = "4009";
    /**
     * Stands alone: it has no FAIL partner and no request with a matching name. It uses 4034, the
     * value right after UPDATE_DEVICE_SETTING_FAIL 4033. From 3018 onward the OK code is therefore
     * 4002 + 2 × (request − 3000). Worked example: ID_WRITE_IO 3036 gives 4002 + 72 = 4074, which
     * is WRITE_IO_OK.
     */
    public final static String NOTIFY_DEVICE_STATUS = "4034";
    public final static String ADD_DEVICE_OK = "4000";
    public final static String ADD_DEVICE_FAIL = "4001";
    public final static String LIST_DEVICE_DETAIL_OK = "4006";
    public final static String LIST_DEVICE_DETAIL_FAIL = "4007";
    public final static String DELETE_DEVICE_OK = "4002";
    public final static String DELETE_DEVICE_FAIL = "4003";
    public final static String ADD_DEVICE_TIMER_OK = "4014";
    public final static String ADD_DEVICE_TIMER_FAIL = "4015";
    public final static String UPDATE_DEVICE_TIMER_OK = "4016";
    public final static String UPDATE_DEVICE_TIMER_FAIL = "4017";
    public final static String DELETE_DEVICE_TIMER_OK = "4018";
    public final static String DELETE_DEVICE_TIMER_FAIL = "4019";
    public final static String LIST_DEVICE_TIMER_OK = "4010";
    public final static String LIST_DEVICE_TIMER_FAIL = "4011";
    public final static String LIST_DEVICE_DELAY_OK = "4012";
    public final static String LIST_DEVICE_DELAY_FAIL = "4013";
    public final static String ADD_DEVICE_DELAY_OK = "4020";
    public final static String ADD_DEVICE_DELAY_FAIL = "4021";
    public final static String UPDATE_DEVICE_DELAY_OK = "4022";
    public final static String UPDATE_DEVICE_DELAY_FAIL = "4023";
    public final static String DELETE_DEVICE_DELAY_OK = "4024";
    public final static String DELETE_DEVICE_DELAY_FAIL = "4025";
    public final static String ENABLE_DEVICE_TIMER_OK = "4026";
    public final static String ENABLE_DEVICE_TIMER_FAIL = "4027";
    public final static String ENABLE_DEVICE_DELAY_OK = "4028";
    public final static String ENABLE_DEVICE_DELAY_FAIL = "4029";
    public final static String UPDATE_DEVICE_NAME_OK = "4030";
    public final static String UPDATE_DEVICE_NAME_FAIL = "4031";
    public final static String UPDATE_DEVICE_SETTING_OK = "4032";
    public final static String UPDATE_DEVICE_SETTING_FAIL = "4033";
    public final static String LIST_DEVICE_OPERATION_LOG_OK = "4038";
    public final static String LIST_DEVICE_OPERATION_LOG_FAIL = "4039";
    /**
     * Pairs with USER_RULE 3020, and the FAIL code is 4043. The double underscore is part of the
     * name, so every reference must spell it the same way.
     */
    public final static String USER_RULE__OK_PREFIX = "4042";
    public final static String USER_RULE__FAIL = "4043";
    public final static String SMS_MESSAGE_LIST_OK = "4044";
    public final static String SMS_MESSAGE_LIST_FAIL = "4045";
    public final static String SMS_MESSAGE_UPDATE_OK = "4046";
    public final static String SMS_MESSAGE_UPDATE_FAIL = "4047";
    /**
     * Answers LIST_AI_DATA 3023. It is declared before LIST_DI_DATA_OK_PREFIX 4040, whose request
     * 3019 is lower, so the order of declarations here is not the order of the values.
     */
    public final static String LIST_AI_DATA_OK_PREFIX = "4048";
    public final static String LIST_AI_DATA_FAIL = "4049";
    public final static String LIST_DI_DATA_OK_PREFIX = "4040";
    public final static String LIST_DI_DATA_FAIL = "4041";
    public final static String UPDATE_DEVICE_PASSWORD_OK = "4050";
    public final static String UPDATE_DEVICE_PASSWORD_FAIL = "4051";
    public final static String UPDATE_DEVICE_PROPERTY_OK = "4052";
    public final static String UPDATE_DEVICE_PROPERTY_FAIL = "4053";
    public final static String UPDATE_DEVICE_LOCATION_OK = "4054";
    public final static String UPDATE_DEVICE_LOCATION_FAIL = "4055";
    public final static String LIST_EVENT_LOG_OK = "4056";
    public final static String LIST_EVENT_LOG_FAIL = "4057";
    public final static String DEVICE_VALUE_OK = "4058";
    public final static String DEVICE_VALUE_FAIL = "4059";
    public final static String LIST_ENERGY_DATA_OK = "4060";
    public final static String LIST_ENERGY_DATA_FAIL = "4061";
    public final static String LIST_INTEGRAL_PVALUE_DATA_OK = "4062";
    public final static String LIST_INTEGRAL_PVALUE_DATA_FAIL = "4063";
    public final static String LIST_INTEGRAL_SUM_VALUE_DATA_OK = "4064";
    public final static String LIST_INTEGRAL_SUM_VALUE_DATA_FAIL = "4065";
    public final static String DEVICE_ALARM_LOG_OK = "4066";
    public final static String DEVICE_ALARM_LOG_FAIL = "4067";
    public final static String DEVICE_ACTION_LOG_OK = "4068";
    public final static String DEVICE_ACTION_LOG_FAIL = "4069";
    public final static String LIST_CATEGORY_OK = "4070";
    public final static String LIST_CATEGORY_FAIL = "4071";
    public final static String LIST_OBJECT_IN_CATEGORY_OK = "4072";
    public final static String LIST_OBJECT_IN_CATEGORY_FAIL = "4073";
    public final static String WRITE_IO_OK = "4074";
    public final static String WRITE_IO_FAIL = "4075";
    public final static String READ_IO_OK = "4076";
    public final static String READ_IO_FAIL = "4077";
    /**
     * The 8000 replies answer the 7000 device-instance requests. OK is 8000 + 2 × (request −
     * 7000). Worked example: ID_DEVICE_INSTANCE_LIST 7003 gives 8006 here and 8007 for its FAIL
     * code.
     */
    public final static String DEVICE_INSTANCE_LIST_OK = "8006";
    public final static String DEVICE_INSTANCE_LIST_FAIL = "8007";
    public final static String DEVICE_INSTANCE_DETAIL_OK = "8008";
    public final static String DEVICE_INSTANCE_DETAIL_FAIL = "8009";
    public final static String STOP_DEVICE_INSTANCE_OK = "8004";
    public final static String STOP_DEVICE_INSTANCE_FAIL = "8005";
    public final static String START_DEVICE_INSTANCE_OK = "8002";
    public final static String START_DEVICE_INSTANCE_FAIL = "8003";
    public final static String CREATE_DEVICE_INSTANCE_WITH_DEFINITION_OK = "8000";
    public final static String CREATE_DEVICE_INSTANCE_WITH_DEFINITION_FAIL = "8001";
    public final static String DELETE_DEVICE_INSTANCE_OK = "8012";
    public final static String DELETE_DEVICE_INSTANCE_FAIL = "8013";
    public final static String STOP_DEVICE_INSTANCE_ADMIN_OK = "8010";
    public final static String STOP_DEVICE_INSTANCE_ADMIN_FAIL = "8011";
    // rule info area
    public final static String CREATE_RULE_INSTANCE_WITH_RULE_ID_OK = "6000";
    /**
     * The 6000 replies answer the 5000 rule requests. OK is 6000 + 2 × (request − 5000). Worked
     * example: ID_CREATE_RULE_INSTANCE_WITH_RULE_ID 5000 gives 6000 and this 6001.
     */
    public final static String CREATE_RULE_INSTANCE_WITH_RULE_ID_FAIL = "6001";
    public final static String CREATE_RULE_INSTANCE_WITH_DEFINATION_OK = "6002";
    public final static String CREATE_RULE_INSTANCE_WITH_DEFINATION_FAIL = "6003";
    public final static String RULE_INSTANCE_RUNNING_LIST_OK = "6004";
    public final static String RULE_INSTANCE_RUNNING_LIST_FAIL = "6005";
    public final static String RULE_INSTANCE_DETAIL_OK = "6006";
    public final static String RULE_INSTANCE_DETAIL_FAIL = "6007";
    public final static String CANCEL_RULE_INSTANCE_OK = "6008";
    public final static String CANCEL_RULE_INSTANCE_FAIL = "6009";
    public final static String LIST_ALARM_LOG_OK = "6016";
    public final static String LIST_ALARM_LOG_FAIL = "6017";
    public final static String UPDATE_ALARM_LOG_OK = "6018";
    public final static String UPDATE_ALARM_LOG_FAIL = "6019";
    public final static String UPDATE_RTU_CONFIGURATION_OK = "6020";
    public final static String UPDATE_RTU_CONFIGURATION_FAIL = "6021";
    public final static String EXECUTE_RTU_CONFIGURATION_OK = "6022";
    public final static String EXECUTE_RTU_CONFIGURATION_FAIL = "6023";
    public final static String EXECUTE_RTU_CMD_OK = "6024";
    public final static String EXECUTE_RTU_CMD_FAIL = "6025";
    /**
     * Answers ID_DELETE_RULE_INSTANCE 5007, since 6000 + 2 × 7 = 6014. In both blocks this pair is
     * declared last, although its values fall between 6008 and 6016.
     */
    public final static String DELETE_RULE_INSTANCE_OK = "6014";
    public final static String DELETE_RULE_INSTANCE_FAIL = "6015";
    // device instance area
    public final static String ID_CREATE_DEVICE_INSTANCE_WITH_DEFINITION = "7000";
    public final static String ID_START_DEVICE_INSTANCE = "7001";
    public final static String ID_STOP_DEVICE_INSTANCE = "7002";
    public final static String ID_DEVICE_INSTANCE_LIST = "7003";
    public final static String ID_DEVICE_INSTANCE_DETAIL = "7004";
    public final static String ID_DELETE_DEVICE_INSTANCE = "7006";
    // rule info area
    public final static String ID_CREATE_RULE_INSTANCE_WITH_RULE_ID = "5000";
    public final static String ID_CREATE_RULE_INSTANCE_WITH_DEFINATION = "5001";
    public final static String ID_RULE_INSTANCE_RUNNING_LIST = "5002";
    public final static String ID_RULE_INSTANCE_DETAIL = "5003";
    public final static String ID_CANCEL_RULE_INSTANCE = "5004";
    public final static String ID_LIST_ALARM_LOG = "5008";
    public final static String ID_UPDATE_ALARM_LOG = "5009";
    public final static String ID_UPDATE_RTU_CONFIGURATION = "5010";
    public final static String ID_EXECUTE_RTU_CONFIGURATION = "5011";
    public final static String ID_EXECUTE_RTU_CMD = "5012";
    public final static String ID_DELETE_RULE_INSTANCE = "5007";
}
