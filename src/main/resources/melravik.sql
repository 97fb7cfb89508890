-- Melravik schema and seed rows; loads twice without harm

create table if not exists tlingx_user (
	id varchar(50) primary key,
	name varchar(100),
	account varchar(100) not null unique,
	password varchar(100) not null,
	status int default 1,
	login_count int default 0,
	last_login_time varchar(14),
	last_login_ip varchar(50)
) default charset=utf8mb4;

create table if not exists tlingx_role (
	id varchar(50) primary key,
	code varchar(100),
	name varchar(100),
	orderindex int default 0
) default charset=utf8mb4;

create table if not exists tlingx_org (
	id varchar(50) primary key,
	fid varchar(50) not null default '0',
	name varchar(100)
) default charset=utf8mb4;

create table if not exists tlingx_user_role (
	id varchar(50) primary key,
	user_id varchar(50),
	role_id varchar(50),
	org_id varchar(50),
	type int default 1
) default charset=utf8mb4;

create table if not exists tlingx_user_org (
	id varchar(50) primary key,
	org_id varchar(50),
	user_id varchar(50)
) default charset=utf8mb4;

create table if not exists tlingx_func (
	id varchar(50) primary key,
	fid varchar(50) not null default '0',
	name varchar(100),
	module varchar(100),
	func varchar(100),
	type int default 2
) default charset=utf8mb4;

create table if not exists tlingx_role_func (
	id varchar(50) primary key,
	role_id varchar(50),
	func_id varchar(50)
) default charset=utf8mb4;

create table if not exists tlingx_role_api (
	id varchar(50) primary key,
	role_id varchar(50),
	apicode varchar(20)
) default charset=utf8mb4;

create table if not exists tlingx_menu (
	id varchar(50) primary key,
	fid varchar(50) not null default '0',
	name varchar(100),
	func_id varchar(50),
	link_func_ids varchar(1000),
	link_apicodes varchar(1000)
) default charset=utf8mb4;

create table if not exists tlingx_role_menu (
	id varchar(50) primary key,
	role_id varchar(50),
	menu_id varchar(50)
) default charset=utf8mb4;

create table if not exists tlingx_entity (
	id varchar(50) primary key,
	name varchar(100),
	code varchar(100),
	type int,
	status int,
	app_id varchar(50),
	create_time varchar(14)
) default charset=utf8mb4;

create table if not exists tlingx_model (
	code varchar(100) primary key,
	content longtext
) default charset=utf8mb4;

create table if not exists tlingx_language (
	language varchar(20),
	source varchar(500),
	target varchar(500),
	primary key (language, source)
) default charset=utf8mb4;

create table if not exists tlingx_login_log (
	id bigint auto_increment primary key,
	userid varchar(100),
	ip varchar(50),
	message varchar(200),
	ts varchar(14)
) default charset=utf8mb4;

create table if not exists tlingx_operate_log (
	id varchar(50) primary key,
	type varchar(20),
	user_id varchar(50),
	name varchar(200),
	ip varchar(50),
	params text,
	ret text,
	time bigint,
	ts varchar(14)
) default charset=utf8mb4;

create table if not exists tlingx_file (
	id varchar(200) primary key,
	name varchar(200),
	length bigint,
	user_id varchar(50),
	ts varchar(14)
) default charset=utf8mb4;

-- data table of the seeded model "category"
create table if not exists tlingx_category (
	id varchar(50) primary key,
	fid varchar(50) not null default '0',
	name varchar(100),
	code varchar(100),
	status int default 1,
	create_user varchar(50)
) default charset=utf8mb4;

-- super role, a second role, an org tree and the admin user (password admin123)
insert ignore into tlingx_role(id,code,name,orderindex) values
	('6e0362e8-100e-11e5-b7ab-74d02b6b5f61','superman','超级管理员',1),
	('role-user','user','普通用户',2);
insert ignore into tlingx_org(id,fid,name) values
	('org-root','0','总部'),('org-dev','org-root','研发部'),('org-dev-1','org-dev','研发一组');
insert ignore into tlingx_user(id,name,account,password,status) values
	('user-admin','管理员','admin','0192023a7bbd73250516f069df18b500',1);
insert ignore into tlingx_user_role(id,user_id,role_id,org_id,type) values
	('ur-admin','user-admin','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','org-root',1);
insert ignore into tlingx_user_org(id,org_id,user_id) values ('uo-admin','org-root','user-admin');

-- functions of the model's methods, granted to the super role
insert ignore into tlingx_func(id,fid,name,module,func,type) values
	('func-category','0','分类管理','category','grid',2),
	('func-category-tree','func-category','树形数据','category','tree',2),
	('func-category-combo','func-category','列表数据','category','combo',2),
	('func-category-get','func-category','单条记录','category','get',2),
	('func-category-check','func-category','校验','category','check',2),
	('func-category-export','func-category','导出','category','melravik_ouput_excel',2);
insert ignore into tlingx_role_func(id,role_id,func_id) values
	('rf-1','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category'),
	('rf-2','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category-tree'),
	('rf-3','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category-combo'),
	('rf-4','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category-get'),
	('rf-5','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category-check'),
	('rf-6','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','func-category-export');

-- menus pointing at those functions
insert ignore into tlingx_menu(id,fid,name,func_id,link_func_ids,link_apicodes) values
	('menu-system','0','系统管理','7903b684-7945-4b8c-b5d8-6762cbb959d7',null,null),
	('menu-category','menu-system','分类','func-category','func-category-export','8001,8002'),
	('menu-category-tree','menu-category','分类树','func-category-tree','func-category-combo','9019'),
	('menu-category-get','menu-category','分类详情','func-category-get',null,null);
insert ignore into tlingx_role_menu(id,role_id,menu_id) values
	('rm-1','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','menu-system'),
	('rm-2','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','menu-category'),
	('rm-3','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','menu-category-tree'),
	('rm-4','6e0362e8-100e-11e5-b7ab-74d02b6b5f61','menu-category-get');

-- the model "category": its rows, its registration and its definition
insert ignore into tlingx_category(id,fid,name,code,status,create_user) values
	('c-1','0','电子产品','dz',1,'user-admin'),
	('c-2','c-1','手机','sj',1,'user-admin'),
	('c-3','c-1','电脑','dn',1,'user-admin'),
	('c-4','0','图书','ts',1,'user-admin'),
	('c-5','0','停用分类','ty',0,'user-admin'),
	('c-6','0','他人分类','tr',1,'user-other');
insert ignore into tlingx_entity(id,name,code,type,status,app_id,create_time) values
	('entity-category','分类','category',1,1,'app-melravik','20260101000000');
insert ignore into tlingx_model(code,content) values ('category','{
	"code":"category","name":"分类","tableName":"tlingx_category",
	"script":" and status=1",
	"rule":"create_user={currentUser}",
	"fields":{"name":"字段","list":[
		{"code":"id","name":"ID"},
		{"code":"fid","name":"上级"},
		{"code":"name","name":"名称","isNotNull":true},
		{"code":"code","name":"代码","validator":"no_null"},
		{"code":"status","name":"状态"},
		{"code":"create_user","name":"创建人"}]},
	"methods":{"name":"方法","list":[
		{"code":"check","name":"校验","validation":true,"executors":["getExecutor"],
		"fields":{"name":"字段","list":[
			{"code":"name","name":"名称","isNotNull":true},
			{"code":"code","name":"代码","validator":"no_null"}]}}]},
	"configs":{"name":"配置","list":[
		{"code":"config","queryField":"[{\\"field\\":\\"name\\",\\"where\\":\\" and name like ''%${name}%''\\"}]"}]}
}');

-- translations
insert ignore into tlingx_language(language,source,target) values
	('en','操作成功','Success'),
	('en','不可为空','must not be empty'),
	('en','{}参数无效','{} is invalid'),
	('en','名称','Name'),
	('en','代码','Code');
